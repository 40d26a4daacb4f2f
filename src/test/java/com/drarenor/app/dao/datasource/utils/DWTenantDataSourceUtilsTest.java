/*
 * Checks DWTenantDataSourceUtils against the shared test context. A registered data source becomes
 * a bean named after dsName plus "-DWBasicDataSource", kebab case converts to camel case, and null
 * stays null. The proxy factory hands back the same data source unless seata.enabled is on, in
 * which case it throws.
 */
package com.drarenor.app.dao.datasource.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.commons.dbcp2.DWBasicDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.container.exceptions.DWRuntimeException;

class DWTenantDataSourceUtilsTest {

    @Test
    void registersBeanInHostContextConvertsKebabAndGivesDataSourceBackWithoutSeata() throws Exception {
        // Registration goes into this context, so the context has to exist first.
        AnnotationConfigApplicationContext context = DWTestContext.context();
        try (DWBasicDataSource dataSource = new DWBasicDataSource()) {
            DWTenantDataSourceUtils.registerBean2SpringContext(dataSource, "ds_t1");
            assertSame(dataSource, context.getBean("ds_t1-DWBasicDataSource"));
            assertEquals("maxWaitMillis", DWTenantDataSourceUtils.convertKebabToCamelCase("max-wait-millis"));
            assertNull(DWTenantDataSourceUtils.convertKebabToCamelCase(null));
            assertSame(dataSource, DWTenantDataSourceUtils.newDataSourceProxyInstance(dataSource));
        } finally {
            // Destroying the singleton frees the bean name for later tests in the same run.
            context.getDefaultListableBeanFactory().destroySingleton("ds_t1-DWBasicDataSource");
        }
    }

    @Test
    void seataOnWithoutSeataClassesIsRefused() throws Exception {
        // The context starts here, before seata.enabled is put into SETTINGS, and the finally
        // block removes the setting so other tests never see it.
        DWTestContext.context();
        try (DWBasicDataSource dataSource = new DWBasicDataSource()) {
            DWTestContext.SETTINGS.put("seata.enabled", "true");
            assertThrows(DWRuntimeException.class, () -> DWTenantDataSourceUtils.newDataSourceProxyInstance(dataSource));
        } finally {
            DWTestContext.SETTINGS.remove("seata.enabled");
        }
    }
}
