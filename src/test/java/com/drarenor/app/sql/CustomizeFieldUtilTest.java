/*
 * Checks custom fields kept in the JSON column cust_field. Conditions and ordering can name a key
 * inside it as cust_field$.key. When the request profile carries a tenantSid, each select also
 * puts that tenant's field definitions for the queried table into the data set's source map under
 * $custFieldsConfig. The definitions are read from dw_customize_field. The tables are created once
 * and shared by both tests.
 */
package com.drarenor.app.sql;

import static com.drarenor.app.dao.DWQueryValueOperator.IN;
import static com.drarenor.app.dao.DWQueryValueOperator.LIKE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.obnenia.component.dao.stub.StubRequestContextProvider;

class CustomizeFieldUtilTest {

    private static DWDao dao;

    @BeforeAll
    static void createTables() throws IOException {
        dao = DWTestContext.dao();
        dao.update("DROP TABLE IF EXISTS q_cust");
        dao.update("CREATE TABLE q_cust (id INT PRIMARY KEY, cust_field JSON)");
        dao.update("INSERT INTO q_cust VALUES (1, '{\"color\": \"red\", \"size\": \"L\"}'), (2, '{\"color\": \"blue\", \"size\": \"M\"}'),"
                + " (3, '{\"color\": \"red\", \"size\": \"S\"}')");
        dao.update("DROP TABLE IF EXISTS dw_customize_field");
        // The definition table's schema comes from a classpath resource, so it matches what the
        // library reads.
        try (InputStream schema = CustomizeFieldUtil.class.getResourceAsStream("/dw_customize_field.sql")) {
            dao.update(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Tenant 5101 defines color on q_cust and x on q_other, and tenant 5102 defines size on
        // q_cust.
        dao.update("INSERT INTO dw_customize_field VALUES (1, 'q_cust', 'color', 'Color', 'string', '{}', 5101),"
                + " (2, 'q_cust', 'size', 'Size', 'string', '{}', 5102), (3, 'q_other', 'x', 'X', 'string', '{}', 5101)");
    }

    private static List<Object> ids(DWQueryInfo queryInfo) {
        return dao.select(queryInfo).getTable("q_cust").getRows().stream().map(row -> row.get("id")).toList();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Map<String, Object>>> custFieldsConfig() {
        return (Map<String, List<Map<String, Object>>>) dao.select(new DWQueryInfo("q_cust")).getSourceMap().get("$custFieldsConfig");
    }

    @Test
    void conditionAndOrderReadKeysOfCustField() {
        // Red matches rows 1 (size L) and 3 (size S), and size descending puts S first, giving 3
        // then 1.
        assertEquals(List.of(3, 1), ids(new DWQueryInfo("q_cust").addEqualInfo("cust_field$.color", "red").addOrderBy("cust_field$.size", false)));
        // Of blue and green only blue occurs, in row 2.
        assertEquals(List.of(2), ids(new DWQueryInfo("q_cust").addFieldInfo("cust_field$.color", IN, "blue", "green")));
        // Only blue starts with bl.
        assertEquals(List.of(2), ids(new DWQueryInfo("q_cust").addFieldInfo("cust_field$.color", LIKE, "bl%")));
    }

    @Test
    void tableWithCustFieldCarriesItsTenantsConfig() {
        // With no tenant in the profile, no config is attached.
        assertFalse(dao.select(new DWQueryInfo("q_cust")).getSourceMap().containsKey("$custFieldsConfig"));
        StubRequestContextProvider.setProfile(Map.of("tenantSid", 5101L));
        try {
            Map<String, List<Map<String, Object>>> config = custFieldsConfig();
            // Only q_cust is listed: tenant 5101's q_other definition is left out because that
            // table was not queried.
            assertEquals(List.of("q_cust"), List.copyOf(config.keySet()));
            assertEquals(List.of("color"), config.get("q_cust").stream().map(field -> field.get("field_id")).toList());

            // a failed lookup is not kept: the next select of the tenant reads the fields
            StubRequestContextProvider.setProfile(Map.of("tenantSid", 5103L));
            // The definition is inserted before the table is moved away, so it is there to be read
            // once the table returns.
            dao.update("INSERT INTO dw_customize_field VALUES (4, 'q_cust', 'size', 'Size', 'string', '{}', 5103)");
            // With the table renamed the lookup fails, and the config then holds a single entry
            // whose only key is dw-message-error.
            dao.update("RENAME TABLE dw_customize_field TO dw_customize_field_away");
            try {
                assertEquals(List.of("dw-message-error"), List.copyOf(custFieldsConfig().get("q_cust").get(0).keySet()));
            } finally {
                dao.update("RENAME TABLE dw_customize_field_away TO dw_customize_field");
            }
            // The same tenant now gets size, so the failed lookup was not reused.
            assertEquals("size", custFieldsConfig().get("q_cust").get(0).get("field_id"));
        } finally {
            // The profile is cleared so later tests run without a tenant.
            StubRequestContextProvider.clear();
        }
    }
}
