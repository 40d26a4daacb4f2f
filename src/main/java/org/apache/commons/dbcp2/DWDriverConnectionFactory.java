/*
 * Retries connection creation when the deepest cause of a failure is an UnknownHostException,
 * sleeping longer before each attempt; other failures propagate unchanged. The retry count and
 * base interval are read from the system properties dbRetryTimes (default 3) and
 * dbRetryIntervalMillis (default 2000). After all retries fail, or if the thread is interrupted,
 * the original SQLException is rethrown.
 */
package org.apache.commons.dbcp2;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 该类在原有连接工厂的基础上, 遇到 unknown host 异常时按配置的次数和间隔重试创建连接
 */
public class DWDriverConnectionFactory extends DriverConnectionFactory {
    private static final Log log = LogFactory.getLog(DWDriverConnectionFactory.class);

    public DWDriverConnectionFactory(final Driver driver, final String connectUri, final Properties props) {
        super(driver, connectUri, props);
    }

    /**
     * 目的是为了避免出现unknown host unexpected asking导致连接不可用, 进而进行重连;
     * @return connection
     * @throws SQLException
     */
    @Override
    public Connection createConnection() throws SQLException {
        Connection conn = null;
        try {
            return super.createConnection();
        } catch (SQLException e) {
            if (unknownHost(e)) {
                // Read on every qualifying failure, so property changes apply to the next failure;
                // a non-numeric value throws NumberFormatException instead.
                int RETRY_TIMES = Integer.parseInt(System.getProperty("dbRetryTimes", "3"));
                long INTERVAL_MILLIS = Long.parseLong(System.getProperty("dbRetryIntervalMillis", "2000"));
                log.warn("@@ catch unknown host ex, will retry [" + RETRY_TIMES + "] times, begin @@");
                int retryTimes = 1;
                long backoffMilliseconds = 0L;
                while (retryTimes <= RETRY_TIMES) {
                    try {
                        // Backoff grows linearly: with defaults, sleeps are 2000, 4000 and 6000
                        // ms, 12 seconds in total.
                        backoffMilliseconds = INTERVAL_MILLIS * retryTimes;
                        log.warn(" do [" + retryTimes + "] time retry, thread will sleep [" + backoffMilliseconds / 1000L
                                + "] seconds !");
                        Thread.sleep(backoffMilliseconds);
                        conn = super.createConnection();
                        break;
                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag, then reports the first failure rather than
                        // the interruption.
                        Thread.currentThread().interrupt();
                        throw e;
                    } catch (Exception ex) {
                        // Any exception on a retry counts as a failed attempt, whatever its cause.
                        retryTimes += 1;
                    }
                }
                // Reached past the limit only when no attempt succeeded; a limit of zero or less
                // skips the loop and rethrows at once.
                if (retryTimes > RETRY_TIMES) {
                    log.warn("@@ retried " + (retryTimes - 1) + " times, stop retry @@");
                    throw e;
                }
                return conn;
            } else {
                throw e;
            }
        }
    }

    /**
     * Follows getCause to the innermost throwable, so an UnknownHostException wrapped at any depth
     * matches.
     */
    private boolean unknownHost(Throwable e) {
        while (Objects.nonNull(e.getCause())) {
            e = e.getCause();
        }
        return e instanceof UnknownHostException;
    }

}
