package com.drarenor.app;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.module.spring.DWDaoConfiguration;
import com.obnenia.component.dao.stub.HostStubConfiguration;

/**
 * One context for the tests: the library's start with the host stand-in, against the test
 * database. SETTINGS is read by the stand-in on each call, so a test may change a setting and
 * restore it; settings that the start binds are changed through the properties objects.
 */
public final class DWTestContext {
    public static final Map<String, Object> SETTINGS = new HashMap<>();
    private static AnnotationConfigApplicationContext context;

    private DWTestContext() {
    }

    /**
     * Built once and shared by every test class in the JVM. Synchronized so two first calls cannot
     * start two contexts.
     */
    public static synchronized AnnotationConfigApplicationContext context() {
        if (context == null) {
            // The settings must be in the map before refresh, because the start binds them then.
            SETTINGS.put("dbUrl", DWTestDatabase.URL);
            SETTINGS.put("dbUsername", DWTestDatabase.USERNAME);
            SETTINGS.put("dbPassword", DWTestDatabase.PASSWORD);
            SETTINGS.put("jdbcDriverClassName", "org.mariadb.jdbc.Driver");
            SETTINGS.put("mgmtFieldResolver", "com.obnenia.component.dao.stub.StubManagementFieldResolver");
            context = new AnnotationConfigApplicationContext();
            // Added last, so a system property or environment variable of the same name takes
            // precedence over SETTINGS.
            context.getEnvironment().getPropertySources().addLast(new MapPropertySource("test", SETTINGS));
            context.register(HostStubConfiguration.class, DWDaoConfiguration.class);
            context.refresh();
        }
        return context;
    }

    public static DWDao dao() {
        return (DWDao) context().getBean("dw-dao");
    }
}
