/*
 * Runs plain SQL through the DAO from the test context: a parameterised insert reports its
 * affected-row count, selects return one map per row keyed by column name, and an overload takes
 * DWMapSQLOptions.
 */
package com.drarenor.app.module.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.data.DWMapSQLOptions;

class DWDaoConfigurationTest {

    @Test
    void startRunsPlainSqlSelectAndUpdateThroughDao() {
        DWDao dao = DWTestContext.dao();
        dao.update("DROP TABLE IF EXISTS start_probe");
        dao.update("CREATE TABLE start_probe (id INT PRIMARY KEY, name VARCHAR(20))");
        // Two value tuples are inserted, so two rows are affected.
        assertEquals(2, dao.update("INSERT INTO start_probe VALUES (?, ?), (?, ?)", 1, "a", 2, "b"));
        // Only id 2 is above 1.
        List<Map<String, Object>> rows = dao.select("SELECT id, name FROM start_probe WHERE id > ? ORDER BY id", 1);
        assertEquals(1, rows.size());
        assertEquals("b", rows.get(0).get("name"));
        assertEquals(List.of(Map.of("name", "a")), dao.select(new DWMapSQLOptions(), "SELECT name FROM start_probe WHERE id = ?", 1));
    }
}
