/*
 * Carries the JDBC connection settings and pool sizes for one data source, plus a process-wide
 * default instance kept in a static field. Code that needs the default may call
 * getDefaultProperties only after some caller has stored one with setDefaultProperties; before
 * that the getter throws. Instances are plain mutable holders without validation, so nothing
 * checks that sizes or the wait time are positive or consistent with each other.
 */
package com.drarenor.app.dao.properties;

public class DWDaoDataSourceProperties {

    //#####################基础连接设置(必填)START#####################

    /**
     * JDBC连接的驱动类
     */
    private String jdbcDriverClassName;
    /**
     * JDBC连接的URL
     */
    private String dbUrl;
    /**
     * JDBC连接的用户名
     */
    private String dbUsername;
    /**
     * JDBC连接的密码
     */
    private String dbPassword;
    /**
     * JDBC连接的密码(加密Key)
     */
    private String dbPasswordEncryptionKey;
    //#####################基础连接设置(必填)END#######################

    //#####################连接池设置(选填)START#####################

    private int dbConnectionInitialSize = 3;
    /**
     * Pool defaults: three connections at start and at least three kept idle, at most twenty in
     * total, and a wait of 60*1000 = 60000 ms, one minute, for a free connection.
     */
    private int dbConnectionMinIdle = 3;
    /**
     * Boxed so it can stay null, meaning no maximum idle count was given, while the other pool
     * sizes always hold a number.
     */
    private Integer dbConnectionMaxIdle;
    private int dbConnectionMaxTotal = 20;
    private int dbConnectionMaxWaitMillis = 60*1000;

    //#####################连接池设置(选填)END#######################

    /**
     * 参数设置
     */
    private boolean dwDaoUnderScoreToCamelCase = true;


    /**
     * Shared by every caller in the JVM through static access; null until setDefaultProperties
     * runs.
     */
    private static DWDaoDataSourceProperties defaultProperties;

    public static DWDaoDataSourceProperties getDefaultProperties() {
        // Throws instead of returning null, so code that runs before setup fails at once with a
        // clear message rather than later on a null.
        if (defaultProperties == null) {
            throw new RuntimeException("DWDaoDataSourceProperties defaultProperties is not ready, please contact DAP for this issue.");
        } else {
            return defaultProperties;
        }
    }

    /**
     * Replaces the shared default for all later callers; passing null puts getDefaultProperties
     * back into its throwing state.
     */
    public static void setDefaultProperties(DWDaoDataSourceProperties defaultProperties) {
        DWDaoDataSourceProperties.defaultProperties = defaultProperties;
    }

    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    public void setJdbcDriverClassName(String jdbcDriverClassName) {
        this.jdbcDriverClassName = jdbcDriverClassName;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getDbUsername() {
        return dbUsername;
    }

    public void setDbUsername(String dbUsername) {
        this.dbUsername = dbUsername;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public String getDbPasswordEncryptionKey() {
        return dbPasswordEncryptionKey;
    }

    public void setDbPasswordEncryptionKey(String dbPasswordEncryptionKey) {
        this.dbPasswordEncryptionKey = dbPasswordEncryptionKey;
    }

    public int getDbConnectionInitialSize() {
        return dbConnectionInitialSize;
    }

    public void setDbConnectionInitialSize(int dbConnectionInitialSize) {
        this.dbConnectionInitialSize = dbConnectionInitialSize;
    }

    public int getDbConnectionMinIdle() {
        return dbConnectionMinIdle;
    }

    public void setDbConnectionMinIdle(int dbConnectionMinIdle) {
        this.dbConnectionMinIdle = dbConnectionMinIdle;
    }

    /**
     * Returns null when no maximum idle count was set, so callers must not unbox it blindly.
     */
    public Integer getDbConnectionMaxIdle() {
        return dbConnectionMaxIdle;
    }

    public void setDbConnectionMaxIdle(Integer dbConnectionMaxIdle) {
        this.dbConnectionMaxIdle = dbConnectionMaxIdle;
    }

    public int getDbConnectionMaxTotal() {
        return dbConnectionMaxTotal;
    }

    public void setDbConnectionMaxTotal(int dbConnectionMaxTotal) {
        this.dbConnectionMaxTotal = dbConnectionMaxTotal;
    }

    public int getDbConnectionMaxWaitMillis() {
        return dbConnectionMaxWaitMillis;
    }

    /**
     * Takes milliseconds, matching the 60000 default above.
     */
    public void setDbConnectionMaxWaitMillis(int dbConnectionMaxWaitMillis) {
        this.dbConnectionMaxWaitMillis = dbConnectionMaxWaitMillis;
    }

    public boolean isDwDaoUnderScoreToCamelCase() {
        return dwDaoUnderScoreToCamelCase;
    }

    public void setDwDaoUnderScoreToCamelCase(boolean dwDaoUnderScoreToCamelCase) {
        this.dwDaoUnderScoreToCamelCase = dwDaoUnderScoreToCamelCase;
    }
}
