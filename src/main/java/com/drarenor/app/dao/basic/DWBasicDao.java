/*
 * Basic data-access contract: raw SQL select and update calls, plus the Commons DbUtils
 * QueryRunner, SQL dialect and DAO properties behind them.
 */
package com.drarenor.app.dao.basic;

import com.drarenor.app.dao.dialect.DWSQLDialect;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.data.IDWSQLOptions;

import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;

public interface DWBasicDao {

    QueryRunner getQueryRunner();

    /**
     * Variant that lets SQL options shape the returned runner.
     */
    QueryRunner getQueryRunner(final IDWSQLOptions sqlOptions);

    DWSQLDialect getDialect();

    DWDaoProperties getProperties();

    /**
     * sql query
     *
     * @param sql SQL statement.
     * @param params query parameters
     */
    public List<Map<String, Object>> select(final String sql, final Object... params);

    /**
     * Same as select above, with SQL options applied to the call.
     */
    public List<Map<String, Object>> select(final IDWSQLOptions sqlOptions, final String sql, final Object... params);

    /**
     * Runs a data-changing statement and returns an int result.
     */
    public int update(final String sql, final Object... params);

    /**
     * Same as update above, with SQL options applied to the call.
     */
    public int update(final IDWSQLOptions sqlOptions, final String sql, final Object... params);
}
