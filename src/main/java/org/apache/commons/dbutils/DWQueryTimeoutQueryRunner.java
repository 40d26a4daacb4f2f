/*
 * Adds query and update overloads to the DbUtils QueryRunner that take an options object. Each one
 * opens a connection and builds its statement through the private helper, which applies a query
 * timeout from the options before binding the parameters. Try-with-resources closes the
 * connection, the statement and any result set.
 */
package org.apache.commons.dbutils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import com.drarenor.app.data.IDWSQLOptions;

/**
 * QueryRunner whose query and update that take options set the statement's query timeout, in
 * seconds, from the option "queryTimeout" when it is there.
 */
public class DWQueryTimeoutQueryRunner extends QueryRunner {
    public static final String OPTION_QUERY_TIMEOUT = "queryTimeout";

    public DWQueryTimeoutQueryRunner(DataSource ds) {
        super(ds);
    }

    public <T> T query(String sql, ResultSetHandler<T> rsh, IDWSQLOptions option, Object... params) throws SQLException {
        try (Connection conn = prepareConnection(); PreparedStatement stmt = prepareStatement(conn, sql, option, params);
                ResultSet rs = wrap(stmt.executeQuery())) {
            return rsh.handle(rs);
        } catch (SQLException e) {
            // rethrow attaches the SQL and parameters to the exception and throws it, so the
            // return below exists only for the compiler.
            rethrow(e, sql, params);
            return null;
        }
    }

    public int update(String sql, IDWSQLOptions option, Object... params) throws SQLException {
        try (Connection conn = prepareConnection(); PreparedStatement stmt = prepareStatement(conn, sql, option, params)) {
            return stmt.executeUpdate();
        } catch (SQLException e) {
            rethrow(e, sql, params);
            return 0;
        }
    }

    private PreparedStatement prepareStatement(Connection conn, String sql, IDWSQLOptions option, Object... params)
            throws SQLException {
        PreparedStatement stmt = prepareStatement(conn, sql);
        // The value is read as a Number and truncated by intValue, so 1.9 gives 1 second. option
        // must not be null.
        Number timeout = option.get(OPTION_QUERY_TIMEOUT);
        if (timeout != null) {
            stmt.setQueryTimeout(timeout.intValue());
        }
        fillStatement(stmt, params);
        return stmt;
    }
}
