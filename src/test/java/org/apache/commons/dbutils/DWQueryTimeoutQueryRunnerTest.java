/*
 * Checks the query runner that takes DWMapSQLOptions: a queryTimeout of 1 stops a five-second
 * sleep with an SQLException, and without a timeout, queries and updates run with their
 * parameters. All tests share one pooled data source, which is closed after the last test.
 */
package org.apache.commons.dbutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.apache.commons.dbcp2.DWBasicDataSource;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestDatabase;
import com.drarenor.app.data.DWMapSQLOptions;

class DWQueryTimeoutQueryRunnerTest {
    /**
     * Static, so one pool serves every test and can be closed in close.
     */
    private static final DWBasicDataSource DATA_SOURCE = DWTestDatabase.dataSource(DWTestDatabase.URL);
    private final DWQueryTimeoutQueryRunner runner = new DWQueryTimeoutQueryRunner(DATA_SOURCE);

    @AfterAll
    static void close() throws SQLException {
        DATA_SOURCE.close();
    }

    @Test
    void queryTimeoutOptionStopsLongStatement() {
        DWMapSQLOptions option = new DWMapSQLOptions();
        option.set("queryTimeout", 1);
        assertThrows(SQLException.class,
                () -> runner.query("SELECT SLEEP(5)", new ScalarHandler<Object>(), option));
    }

    @Test
    void withoutTimeoutQueryAndUpdateRunWithParameters() throws SQLException {
        DWMapSQLOptions option = new DWMapSQLOptions();
        // The numeric type of the scalar depends on the driver, so it is compared through
        // longValue; 2 + 1 gives 3.
        assertEquals(3L, ((Number) runner.query("SELECT ? + 1", new ScalarHandler<Object>(), option, 2)).longValue());
        // The table outlives the run, so IF NOT EXISTS and the DELETE let the test run again on
        // the same database.
        runner.update("CREATE TABLE IF NOT EXISTS runner_probe (id INT)", option, new Object[0]);
        runner.update("DELETE FROM runner_probe", option, new Object[0]);
        // Two value tuples give an update count of 2.
        assertEquals(2, runner.update("INSERT INTO runner_probe VALUES (?), (?)", option, 1, 2));
    }
}
