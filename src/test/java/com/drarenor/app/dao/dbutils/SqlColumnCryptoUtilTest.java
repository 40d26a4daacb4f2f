/*
 * Round-trips column encryption through the DAO. Values written with encrypt options are stored in
 * changed form, and select options naming decrypt columns turn them back, in plain selects, in a
 * WHERE comparison and after a data-set update. dbUseGlobalCryptoKey is switched on for each test
 * and removed afterwards because SETTINGS is shared by the whole test context.
 */
package com.drarenor.app.dao.dbutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.IDWSQLOptions;

class SqlColumnCryptoUtilTest {
    private final DWDao dao = DWTestContext.dao();

    @BeforeEach
    void setUp() {
        dao.update("DROP TABLE IF EXISTS t_crypto");
        dao.update("CREATE TABLE t_crypto (id INT PRIMARY KEY, secret VARCHAR(200), n VARCHAR(200))");
        DWTestContext.SETTINGS.put("dbUseGlobalCryptoKey", "true");
    }

    @AfterEach
    void tearDown() {
        DWTestContext.SETTINGS.remove("dbUseGlobalCryptoKey");
    }

    private static IDWSQLOptions decrypt() {
        // secret decrypts as text and n as an INT column, which is why n later comes back as the
        // Long 5.
        return DWSQLOptionsBuilder.custom().addDecryptColumns("secret")
                .addDecryptColumns(new DecryptColumn("n", DecryptColumnType.INT)).forceSelectDecryptColumnAlias(true).create();
    }

    @Test
    void encryptedColumnsRoundTripThroughInsertUpdateAndSelect() {
        IDWSQLOptions encrypt = DWSQLOptionsBuilder.custom().addEncryptColumns("secret").addEncryptColumns("n").create();
        // n is passed as the string "5", and both columns go through encryption.
        dao.update(encrypt, "INSERT INTO t_crypto (id, secret, n) VALUES (?, ?, ?)", 1, "hello", "5");
        dao.update(encrypt, "INSERT INTO t_crypto (id, secret, n) VALUES (?, ?, ?)", 2, "other", "6");
        List<Map<String, Object>> raw = dao.select("SELECT secret FROM t_crypto WHERE id = 1");
        // Without decrypt options the select returns the stored form, which must differ from the
        // plain text.
        assertNotEquals("hello", raw.get(0).get("secret"));

        // The plain parameter "hello" still finds row 1 only, even though the stored value is
        // encrypted.
        assertEquals(List.of(Map.of("id", 1, "secret", "hello", "n", 5L)),
                dao.select(decrypt(), "SELECT id, secret, n FROM t_crypto WHERE secret = ? ORDER BY secret", "hello"));

        DWDataSet dataSet = new DWDataSet();
        DWDataRow row = dataSet.newTable("t_crypto").newRow();
        row.set("id", 2);
        row.set("secret", "changed");
        // State "U" makes execute update the row whose id is 2 instead of inserting it.
        row.setState("U");
        dao.execute(dataSet, (DWDataSetOperationOption) DWSQLOptionsBuilder.custom().addEncryptColumns("secret").create());
        // The alias s still gets the decrypted value.
        assertEquals(List.of(Map.of("s", "changed")), dao.select(decrypt(), "SELECT secret AS s FROM t_crypto WHERE id = 2"));
    }
}
