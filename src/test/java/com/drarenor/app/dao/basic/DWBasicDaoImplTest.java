/*
 * Runs the shared context's DAO against a table rebuilt before each test. The tests cover the
 * per-request operate log of executed SQL, the result-set filter hook and the queryTimeout option.
 * The request-context stub holds the operate log and is cleared after each test, so a log set by
 * one test never reaches the next.
 */
package com.drarenor.app.dao.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDaoImpl;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.filter.DWResultSetFilterChain;
import com.drarenor.app.dao.filter.IDWResultSetFilter;
import com.drarenor.app.data.DWMapSQLOptions;
import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.data.exceptions.ExecuteException;
import com.obnenia.component.dao.stub.StubRequestContextProvider;

class DWBasicDaoImplTest {
    /**
     * The cast to DWDaoImpl is what gives access to getDWResultSetFilter and setDWResultSetFilter.
     */
    private final DWDaoImpl dao = (DWDaoImpl) DWTestContext.dao();

    @BeforeEach
    void setUp() {
        // Dropping and recreating the table means each test starts with exactly one row, (1, 'x').
        dao.update("DROP TABLE IF EXISTS t_basic");
        dao.update("CREATE TABLE t_basic (id INT PRIMARY KEY, secret VARCHAR(20))");
        dao.update("INSERT INTO t_basic VALUES (1, 'x')");
    }

    @AfterEach
    void tearDown() {
        StubRequestContextProvider.clear();
    }

    @Test
    @SuppressWarnings("unchecked")
    void operateLogCollectsEachStatementUnlessTheOptionLeavesItOut() {
        // A mutable HashMap is needed because the DAO writes its sqlMap entry into this map; a map
        // from Map.of could not take it.
        Map<String, Object> operateLog = new HashMap<>(Map.of("isLogRecord", true, "isLogSqlRecord", true));
        StubRequestContextProvider.setOperateLog(operateLog);
        dao.update("UPDATE t_basic SET secret = ? WHERE id = ?", "y", 1);
        dao.select("SELECT id FROM t_basic WHERE id > ?", 0);
        DWMapSQLOptions quiet = new DWMapSQLOptions();
        quiet.set(DWSQLOptionsBuilder.OPTION_LOG_OPERATION_ENABLED, false);
        dao.select(quiet, "SELECT id FROM t_basic");
        // The failing statement still gets logged, and it becomes entry 3.
        assertThrows(ExecuteException.class, () -> dao.select("SELECT nope FROM t_basic"));

        Map<Integer, Map<String, Object>> sqlMap = (Map<Integer, Map<String, Object>>) operateLog.get("sqlMap");
        // Four statements ran, but the quiet select is left out. That leaves the update under key
        // 1, the select under key 2 and the failing select under key 3, with keys counting from 1.
        assertEquals(3, sqlMap.size());
        assertEquals("UPDATE t_basic SET secret = ? WHERE id = ?", sqlMap.get(1).get("statement"));
        assertEquals(List.of("y", 1), sqlMap.get(1).get("parameters"));
        assertInstanceOf(Long.class, sqlMap.get(1).get("costTime"));
        assertEquals(List.of(0), sqlMap.get(2).get("parameters"));
        assertEquals("SELECT nope FROM t_basic", sqlMap.get(3).get("statement"));

        Map<String, Object> sqlOff = new HashMap<>(Map.of("isLogRecord", true, "isLogSqlRecord", false));
        StubRequestContextProvider.setOperateLog(sqlOff);
        dao.select("SELECT id FROM t_basic");
        // With isLogSqlRecord false, no sqlMap is created at all, even though isLogRecord is true.
        assertNull(sqlOff.get("sqlMap"));
    }

    @Test
    void resultSetFiltersRunOnEachQueryResult() {
        List<Object> seen = new ArrayList<>();
        // The DAO is shared through the context by every test, so the current filter is saved here
        // and put back in the finally block.
        IDWResultSetFilter startFilter = dao.getDWResultSetFilter();
        dao.setDWResultSetFilter(new DWResultSetFilterChain(List.of(new IDWResultSetFilter() {
            @Override
            public <T> void doFilter(T target, IDWSQLOptions options) {
                seen.add(target);
                // Only List results lose the secret column. The DWQueryInfo select returns another
                // type, but it still reaches the filter and is counted.
                if (target instanceof List) {
                    ((List<Map<String, Object>>) target).forEach(row -> row.remove("secret"));
                }
            }
        })));
        try {
            assertEquals(List.of(Map.of("id", 1)), dao.select("SELECT id, secret FROM t_basic"));
            dao.select(new DWQueryInfo("t_basic"));
            // Two queries give two filter calls, one per query result.
            assertEquals(2, seen.size());
        } finally {
            dao.setDWResultSetFilter(startFilter);
        }
    }

    @Test
    void queryTimeoutOptionStopsALongerStatement() {
        DWMapSQLOptions option = new DWMapSQLOptions();
        // One second is below SLEEP(4) but above SLEEP(0), so the same options must stop the first
        // two statements and let the last one through.
        option.set("queryTimeout", 1);
        ExecuteException e = assertThrows(ExecuteException.class, () -> dao.select(option, "SELECT SLEEP(4)"));
        // The ExecuteException wraps the driver's SQLException, and its state 70100 is checked for
        // both the select and the update.
        assertEquals("70100", ((SQLException) e.getCause()).getSQLState());
        e = assertThrows(ExecuteException.class, () -> dao.update(option, "UPDATE t_basic SET secret = SLEEP(4)"));
        assertEquals("70100", ((SQLException) e.getCause()).getSQLState());
        assertEquals(1, dao.select(option, "SELECT SLEEP(0)").size());
    }
}
