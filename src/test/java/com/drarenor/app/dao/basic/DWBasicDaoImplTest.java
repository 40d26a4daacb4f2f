package com.drarenor.app.dao.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.data.DWMapSQLOptions;

class DWBasicDaoImplTest {

    @Test
    void plainSqlGivesMapsAndUpdateGivesCount() {
        DWDao dao = DWTestContext.dao();
        dao.update("DROP TABLE IF EXISTS q_plain");
        dao.update("CREATE TABLE q_plain (id INT PRIMARY KEY, user_name VARCHAR(20))");
        assertEquals(3, dao.update("INSERT INTO q_plain VALUES (?, ?), (?, ?), (?, ?)", 1, "a", 2, "b", 3, "c"));
        assertEquals(2, dao.update("UPDATE q_plain SET user_name = ? WHERE id >= ?", "z", 2));

        List<Map<String, Object>> rows = dao.select("SELECT id, user_name FROM q_plain WHERE id < ? ORDER BY id", 3);
        assertEquals(List.of(Map.of("id", 1, "user_name", "a"), Map.of("id", 2, "user_name", "z")), rows);
        rows = dao.select(new DWMapSQLOptions(), "SELECT user_name FROM q_plain WHERE id = ?", 3);
        assertEquals(List.of(Map.of("user_name", "z")), rows);
    }
}
