/*
 * Fires the data source event for two module names and checks it returns, for each module, the
 * outcome of the host's DaoUpdateTenantDataSource bean. That bean initializes a DWTenantDataSource
 * per name. One tenant data source, ds_t1, is configured and bound to tenant 42, so each module
 * reports multipleDatasource true. The tenant tables are dropped before and after.
 */
package com.drarenor.gateway.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.DWTestDatabase;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.datasource.DWTenantDataSourceTest;

class DWDataSourceEventImplTest {

    @Test
    void eventRunsHostUpdateForEachModuleAndReturnsItsOutcome() throws Exception {
        DWDao dao = DWTestContext.dao();
        DWTenantDataSourceTest tables = new DWTenantDataSourceTest();
        tables.dropTables();
        try {
            DWTenantDataSourceTest.createTables(dao);
            dao.update(DWTenantDataSourceTest.INSERT_CONFIG, "ds_t1", DWTenantDataSourceTest.TENANT_URL,
                    "org.mariadb.jdbc.Driver", DWTestDatabase.USERNAME, DWTestDatabase.PASSWORD, null, null);
            dao.update("INSERT INTO dw_datasource_tenant (tenantsid, dsname) VALUES (?, ?)", 42L, "ds_t1");

            DWDataSourceEventResult result = new DWDataSourceEventImpl()
                    .doInvoke(new DWDataSourceEventParameters(List.of("modA", "modB")));
            assertTrue(result.isSuccess());
            // Both modules see the same configuration, so their outcomes are identical.
            Map<String, Object> outcome = Map.of("success", true, "multipleDatasource", true);
            assertEquals(Map.of("modA", outcome, "modB", outcome), result.getData());
        } finally {
            tables.dropTables();
        }
    }
}
