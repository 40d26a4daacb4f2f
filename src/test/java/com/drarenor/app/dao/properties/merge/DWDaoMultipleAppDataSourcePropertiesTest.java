/*
 * Checks which source decides underscore-to-camel-case mapping once a host context holding a
 * DWDaoMultipleAppDataSourceProperties bean is installed through SpringContextUtils. Before the
 * install, a false setting does not stop the mapping. After it, the setting decides, and when it
 * is absent the bean's own value decides. The shared settings map and the application context are
 * restored in finally.
 */
package com.drarenor.app.dao.properties.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.module.spring.SpringContextUtils;

class DWDaoMultipleAppDataSourcePropertiesTest {
    /**
     * This is the test context's live settings map, so every entry put here must be removed
     * afterwards.
     */
    private static final Map<String, Object> SETTINGS = DWTestContext.SETTINGS;
    private final DWDao dao = DWTestContext.dao();

    public static class Person {
        private String userName;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * user_name only reaches userName through camel-case conversion, so this returns null while
     * conversion is off.
     */
    private String userName() {
        return dao.select(Person.class, "SELECT user_name FROM t_camel").get(0).getUserName();
    }

    @Test
    void underscoreToCamelCaseFollowsTheHostProviderInAMultipleAppEnvironment() {
        dao.update("DROP TABLE IF EXISTS t_camel");
        dao.update("CREATE TABLE t_camel (user_name VARCHAR(20))");
        dao.update("INSERT INTO t_camel VALUES ('a')");
        DWDaoMultipleAppDataSourceProperties multipleApp = new DWDaoMultipleAppDataSourceProperties(true);
        // The host context has the test context as its parent, so the library's other beans are
        // still found.
        GenericApplicationContext host = new GenericApplicationContext(DWTestContext.context());
        host.registerBean("dw-datasource-properties", DWDaoMultipleAppDataSourceProperties.class, () -> multipleApp);
        host.refresh();
        try {
            SETTINGS.put("dwDaoUnderScoreToCamelCase", "false");
            // The host context is not installed yet, so the false setting has no effect and
            // conversion still happens.
            assertEquals("a", userName());

            new SpringContextUtils().setApplicationContext(host);
            // With the host context installed, the false setting now turns conversion off.
            assertEquals(null, userName());
            multipleApp.setDwDaoUnderScoreToCamelCase(false);
            SETTINGS.put("dwDaoUnderScoreToCamelCase", "true");
            // The true setting overrides the bean's own false.
            assertEquals("a", userName());
            SETTINGS.remove("dwDaoUnderScoreToCamelCase");
            // With no setting at all, the bean's false applies.
            assertEquals(null, userName());
        } finally {
            new SpringContextUtils().setApplicationContext(DWTestContext.context());
            SETTINGS.remove("dwDaoUnderScoreToCamelCase");
            host.close();
        }
    }
}
