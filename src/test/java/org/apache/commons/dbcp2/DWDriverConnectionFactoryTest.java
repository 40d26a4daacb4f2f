/*
 * Checks the connection retry of DWBasicDataSource. The number of retries and the wait between
 * them come from system properties. An unknown host is tried once plus the retry count before
 * failing with the UnknownHostException at the root of the cause chain, while a reachable URL is
 * not retried. The real driver is wrapped in a proxy that counts connect calls.
 */
package org.apache.commons.dbcp2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestDatabase;

class DWDriverConnectionFactoryTest {
    /**
     * Both data sources share this counter; it is reset after the unknown-host check so the good
     * source is counted alone.
     */
    private final AtomicInteger connects = new AtomicInteger();

    /** The data source with the URL, its driver counting the connection attempts. */
    private DWBasicDataSource dataSource(String url) throws SQLException {
        // The real driver comes from the test URL and also serves the unreachable URL, since both
        // are the same kind of JDBC URL.
        Driver driver = DriverManager.getDriver(DWTestDatabase.URL);
        DWBasicDataSource dataSource = DWTestDatabase.dataSource(url);
        dataSource.setDriver((Driver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Driver.class },
                (proxy, method, args) -> {
                    // Only connect calls are counted; every call is still passed on to the real
                    // driver.
                    if (method.getName().equals("connect")) {
                        connects.incrementAndGet();
                    }
                    try {
                        // Unwrapping the reflection exception lets the caller see the driver's own
                        // SQLException instead of an InvocationTargetException.
                        return method.invoke(driver, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        return dataSource;
    }

    @Test
    void unknownHostIsRetriedAsSetThenFailsAndGoodUrlConnectsAtOnce() throws Exception {
        // System properties are JVM-wide, so both are cleared in finally.
        System.setProperty("dbRetryTimes", "2");
        System.setProperty("dbRetryIntervalMillis", "10");
        // The reserved .invalid top-level domain never resolves, which gives a certain unknown
        // host.
        try (DWBasicDataSource unknown = dataSource("jdbc:mariadb://dwdao-nohost.invalid:3306/dwdao");
                DWBasicDataSource good = dataSource(DWTestDatabase.URL)) {
            SQLException e = assertThrows(SQLException.class, unknown::getConnection);
            // One first attempt plus 2 retries make 3 connects.
            assertEquals(3, connects.getAndSet(0));
            // The UnknownHostException may be wrapped more than once, so the cause chain is
            // followed to its end.
            Throwable root = e;
            while (root.getCause() != null) {
                root = root.getCause();
            }
            assertInstanceOf(UnknownHostException.class, root);

            try (Connection connection = good.getConnection()) {
                assertTrue(connection.isValid(1));
            }
            // no retries: one connection validates the factory (dbcp2 does this first), one is the pooled one
            assertEquals(2, connects.get());
        } finally {
            System.clearProperty("dbRetryTimes");
            System.clearProperty("dbRetryIntervalMillis");
        }
    }
}
