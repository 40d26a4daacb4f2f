/*
 * Tests DWTenantDataSource, which builds one runner per row of dw_datasource_config and maps
 * tenant ids to those rows through dw_datasource_tenant. Both tables come from the schema file on
 * the classpath. The current tenant is set in the stub profile. The tests check which runner a
 * tenant gets, the pool class and connection properties applied, and the cases where no runners
 * are built. Tables are dropped before and after each test, and every pool a test opens is closed
 * in a finally block.
 */
package com.drarenor.app.dao.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.dbcp2.DWBasicDataSource;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.DWTestDatabase;
import com.drarenor.app.dao.DWDao;
import com.obnenia.component.dao.stub.StubRequestContextProvider;

public class DWTenantDataSourceTest {
    public static final String TENANT_URL = DWTestDatabase.URL.replace("/dwdao", "/dwdao_tenant");
    public static final String INSERT_CONFIG = "INSERT INTO dw_datasource_config "
            + "(dsname, dsurl, dsclassname, username, password, connectionproperties, dstype) VALUES (?, ?, ?, ?, ?, ?, ?)";

    private final DWDao dao = DWTestContext.dao();

    @BeforeEach
    public void dropTables() {
        dao.update("DROP TABLE IF EXISTS dw_datasource_tenant");
        dao.update("DROP TABLE IF EXISTS dw_datasource_config");
    }

    @AfterEach
    void cleanUp() {
        dropTables();
        StubRequestContextProvider.clear();
    }

    /** Creates the tables from the schema file that ships in the main resources. */
    public static void createTables(DWDao dao) throws IOException {
        // The resource must be on the classpath; otherwise in is null and readAllBytes throws.
        try (InputStream in = DWTenantDataSourceTest.class.getResourceAsStream("/dw_datasource_schema.sql")) {
            // Multiline mode removes every line that starts with "--". Splitting on ";" then
            // assumes semicolons appear only as statement ends.
            String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String statement : schema.split(";")) {
                // The piece after the last semicolon is blank and is skipped.
                if (!statement.isBlank()) {
                    dao.update(statement);
                }
            }
        }
    }

    /**
     * Inserts a config row and a tenant row under the same dsName; null properties or type leave
     * those columns null.
     */
    private void addDataSource(String dsName, String password, String properties, String type, long tenantsid) {
        dao.update(INSERT_CONFIG, dsName, TENANT_URL, "org.mariadb.jdbc.Driver", DWTestDatabase.USERNAME, password,
                properties, type);
        dao.update("INSERT INTO dw_datasource_tenant (tenantsid, dsname) VALUES (?, ?)", tenantsid, dsName);
    }

    /**
     * A null enabled leaves the key out of the profile, which is a different case from an explicit
     * false.
     */
    private static void setTenant(Long tenantsid, Boolean enabled) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("tenantSid", tenantsid);
        if (enabled != null) {
            profile.put(DWDataSourceConstants.TENANT_DATASOURCE_ENABLE, enabled);
        }
        StubRequestContextProvider.setProfile(profile);
    }

    /**
     * Unwraps the runner's data source, a TransactionAwareDataSourceProxy, to reach the
     * BasicDataSource pool it wraps.
     */
    private static BasicDataSource target(Object runner) {
        return (BasicDataSource) ((TransactionAwareDataSourceProxy) ((QueryRunner) runner).getDataSource())
                .getTargetDataSource();
    }

    private static void close(DWTenantDataSource tenantDataSource) throws SQLException {
        // getDataSources is null when no runners were built, as in the incomplete-row case.
        if (tenantDataSource.getDataSources() != null) {
            for (Object runner : ((Map<?, ?>) tenantDataSource.getDataSources()).values()) {
                target(runner).close();
            }
        }
    }

    @Test
    void runnerOfProfileTenantReadsRowOnlyTenantDatabaseHolds() throws Exception {
        // A direct pool to the tenant database puts a probe row there, so reading that row back
        // through the runner proves the runner reaches the tenant database.
        BasicDataSource tenantDb = DWTestDatabase.dataSource(TENANT_URL);
        try {
            QueryRunner tenantRunner = new QueryRunner(tenantDb);
            tenantRunner.update("DROP TABLE IF EXISTS ds_tenant_probe");
            tenantRunner.update("CREATE TABLE ds_tenant_probe (name VARCHAR(20))");
            tenantRunner.update("INSERT INTO ds_tenant_probe VALUES (?)", "tenant-only");
            createTables(dao);
            addDataSource("ds_t1", DWTestDatabase.PASSWORD, null, null, 42L);
            setTenant(42L, null);

            DWTenantDataSource tenantDataSource = new DWTenantDataSource();
            try {
                QueryRunner runner = (QueryRunner) tenantDataSource.getRunnerFromRepository();
                assertEquals("tenant-only", runner.query("SELECT name FROM ds_tenant_probe", new ScalarHandler<String>()));
            } finally {
                close(tenantDataSource);
            }
            tenantRunner.update("DROP TABLE ds_tenant_probe");
        } finally {
            tenantDb.close();
        }
    }

    @Test
    void typeAndConnectionPropertiesAppliedAndOnlyMappedEnabledTenantGetsRunner() throws Exception {
        createTables(dao);
        // The empty entry between the two semicolons is tolerated. maxTotal 3 and
        // defaultAutoCommit false must still reach the pool.
        addDataSource("ds_t1", DWTestDatabase.PASSWORD, "maxTotal=3;;defaultAutoCommit=false", null, 42L);
        // A null type gives a DWBasicDataSource; here a class name is given, so a plain
        // BasicDataSource is expected.
        addDataSource("ds_t2", DWTestDatabase.PASSWORD, null, BasicDataSource.class.getName(), 43L);
        DWTenantDataSource tenantDataSource = new DWTenantDataSource();
        try {
            assertTrue(tenantDataSource.isMultipleDatasouce());
            Map<?, ?> runners = (Map<?, ?>) tenantDataSource.getDataSources();
            BasicDataSource first = target(runners.get("ds_t1"));
            assertSame(DWBasicDataSource.class, first.getClass());
            assertEquals(3, first.getMaxTotal());
            assertEquals(Boolean.FALSE, first.getDefaultAutoCommit());
            assertSame(BasicDataSource.class, target(runners.get("ds_t2")).getClass());

            setTenant(43L, null);
            // The runner is read at call time from the current profile, so changing the tenant
            // after construction picks a different runner, the same instance held in the map.
            assertSame(runners.get("ds_t2"), tenantDataSource.getRunnerFromRepository());
            setTenant(7L, null);
            // Tenant 7 has no mapping row. Tenant 42 is mapped, but its enable flag set to false
            // also gives null.
            assertNull(tenantDataSource.getRunnerFromRepository());
            setTenant(42L, false);
            assertNull(tenantDataSource.getRunnerFromRepository());
        } finally {
            close(tenantDataSource);
        }
    }

    @Test
    void withoutTablesOrRowsOrWithIncompleteRowStaysSingleSource() throws Exception {
        // Without the tables the source stays single and returns no runner.
        setTenant(42L, null);
        DWTenantDataSource withoutTables = new DWTenantDataSource();
        assertFalse(withoutTables.isMultipleDatasouce());
        assertNull(withoutTables.getRunnerFromRepository());

        createTables(dao);
        assertNull(new DWTenantDataSource().getRunnerFromRepository());

        // This is a config row with no tenant row; close handles both a null and a filled map.
        dao.update(INSERT_CONFIG, "ds_t1", TENANT_URL, "org.mariadb.jdbc.Driver", DWTestDatabase.USERNAME,
                DWTestDatabase.PASSWORD, null, null);
        DWTenantDataSource withoutTenants = new DWTenantDataSource();
        assertFalse(withoutTenants.isMultipleDatasouce());
        close(withoutTenants);

        dao.update("DELETE FROM dw_datasource_config");
        // A blank password marks the row incomplete, so no runner map is built at all.
        addDataSource("ds_t1", " ", null, null, 42L);
        DWTenantDataSource incomplete = new DWTenantDataSource();
        assertFalse(incomplete.isMultipleDatasouce());
        assertNull(incomplete.getDataSources());
        assertNull(incomplete.getRunnerFromRepository());
    }
}
