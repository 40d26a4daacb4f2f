/*
 * Reads the test database settings once, when the class loads, and builds unpooled-configured
 * DWBasicDataSource objects for any URL with those credentials.
 */
package com.drarenor.app;

import org.apache.commons.dbcp2.DWBasicDataSource;

/**
 * Where the tests find MariaDB: the settings dbUrl, dbUsername and dbPassword (system property or
 * environment), with localhost defaults.
 */
public final class DWTestDatabase {
    public static final String URL = setting("dbUrl", "jdbc:mariadb://localhost:3306/dwdao");
    public static final String USERNAME = setting("dbUsername", "dwdao");
    public static final String PASSWORD = setting("dbPassword", "dwdao");

    private DWTestDatabase() {
    }

    public static String setting(String name, String defaultValue) {
        // A system property wins over an environment variable of the same name. The default
        // applies only when both are null.
        String value = System.getProperty(name, System.getenv(name));
        return value == null ? defaultValue : value;
    }

    /**
     * The URL is a parameter so the same credentials can reach a second database, as the tenant
     * tests do.
     */
    public static DWBasicDataSource dataSource(String url) {
        DWBasicDataSource dataSource = new DWBasicDataSource();
        dataSource.setUrl(url);
        dataSource.setUsername(USERNAME);
        dataSource.setPassword(PASSWORD);
        return dataSource;
    }
}
