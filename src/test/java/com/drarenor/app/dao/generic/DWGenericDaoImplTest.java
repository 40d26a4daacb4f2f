/*
 * Maps DAO results onto a Java bean, both from plain SQL and from query infos, including
 * single-row and paged selects. It shows the column-to-field rules: underscore-to-camel-case
 * conversion, governed by a global property and a per-DAO flag, and explicit names given by
 * @DbField. One five-row user table is created once and only read afterwards.
 */
package com.drarenor.app.dao.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPaginationQueryBeanResult;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.annotation.DbField;
import com.drarenor.app.dao.properties.DWDaoDataSourceProperties;
import com.drarenor.app.data.exceptions.DWDataException;

class DWGenericDaoImplTest {

    public static class User {
        private Integer id;
        private String userName;
        @DbField("nick")
        private String alias;

        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
        public String getUserName() { return userName; }
        public void setUserName(String userName) { this.userName = userName; }
    }

    private static DWDao dao;

    @BeforeAll
    static void createTable() {
        dao = DWTestContext.dao();
        dao.update("DROP TABLE IF EXISTS q_user");
        dao.update("CREATE TABLE q_user (id INT PRIMARY KEY, user_name VARCHAR(20), nick VARCHAR(20))");
        dao.update("INSERT INTO q_user VALUES (1, 'ann', 'a1'), (2, 'bob', 'b1'), (3, 'cid', 'c1'), (4, 'dan', 'd1'), (5, 'eve', 'e1')");
    }

    @Test
    void plainSqlFillsBeansByCamelCaseSettingAndDbField() {
        User user = dao.select(User.class, "SELECT * FROM q_user WHERE id = ?", 2).get(0);
        // With conversion on, user_name fills userName and nick fills alias.
        assertEquals(List.of(2, "bob", "b1"), List.of(user.id, user.userName, user.alias));
        DWDaoDataSourceProperties properties = DWDaoDataSourceProperties.getDefaultProperties();
        // Once the global property is off, user_name no longer reaches userName, while the
        // @DbField mapping still works.
        properties.setDwDaoUnderScoreToCamelCase(false);
        try {
            user = dao.select(User.class, "SELECT * FROM q_user WHERE id = ?", 2).get(0);
            assertNull(user.userName);
            assertEquals("b1", user.alias);
            // A column aliased to the exact field name is mapped without any conversion.
            user = dao.select(User.class, "SELECT id, user_name AS userName, nick FROM q_user WHERE id = ?", 2).get(0);
            assertEquals("bob", user.userName);
            // With the global property back on, turning off the DAO's own flag is still enough to
            // leave userName null.
            properties.setDwDaoUnderScoreToCamelCase(true);
            ((DWGenericDaoImpl) dao).setMapUnderscoreToCamelCase(false);
            assertNull(dao.select(User.class, "SELECT * FROM q_user WHERE id = ?", 2).get(0).userName);
        } finally {
            // The properties and the DAO are shared with other tests, so both settings are put
            // back even if an assertion fails.
            properties.setDwDaoUnderScoreToCamelCase(true);
            ((DWGenericDaoImpl) dao).setMapUnderscoreToCamelCase(true);
        }
    }

    @Test
    void queryInfoFillsBeansOneRowAndPages() {
        DWQueryInfo queryInfo = new DWQueryInfo("q_user").addFieldInfo("id", DWQueryValueOperator.GreaterThan, 3);
        // Only ids 4 and 5 are above 3.
        assertEquals(List.of(4, 5), dao.select(User.class, queryInfo.addOrderBy("id")).stream().map(User::getId).toList());

        assertEquals("cid", dao.selectOne(User.class, new DWQueryInfo("q_user").addEqualInfo("id", 3)).getUserName());
        assertNull(dao.selectOne(User.class, new DWQueryInfo("q_user").addEqualInfo("id", 9)));
        // All five rows match, so the single-row select fails with 13015.
        DWDataException e = assertThrows(DWDataException.class, () -> dao.selectOne(User.class, new DWQueryInfo("q_user")));
        assertEquals("13015", e.getErrorCode());

        DWPagableQueryInfo page = new DWPagableQueryInfo("q_user");
        page.addOrderBy("id", false);
        page.setPageSize(2);
        page.setPageNumber(2);
        DWPaginationQueryBeanResult<User> result = dao.selectWithPage(User.class, page);
        // Five rows in pages of 2 give 3 pages; page 2 of the descending order holds ids 3 and 2.
        assertEquals(List.of(5L, 3, 2), List.of(result.getRowCount(), result.getPageCount(), result.getCurrentPage()));
        assertEquals(List.of(3, 2), result.getData().stream().map(User::getId).toList());
    }
}
