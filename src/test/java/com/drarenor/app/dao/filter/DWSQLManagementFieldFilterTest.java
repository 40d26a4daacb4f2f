/*
 * Checks that the DAO fills the creator and modifier columns of the scratch table t_mf from a
 * resolver, using the userId in the stub request profile. It also checks how global properties,
 * per-call options and host settings switch that behaviour on and off. Each test starts from a
 * freshly created table, with management fields enabled and user u1. The tests share state: the
 * default DWDaoProperties, the SETTINGS map, the resolver holder and the stub request context.
 * tearDown puts back what the tests change, so one test's switches do not leak into the next.
 */
package com.drarenor.app.dao.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.properties.DWDaoMgmtFieldProperties;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.dao.properties.merge.DWDaoMultipleAppMgmtFieldProperties;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWMapSQLOptions;
import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.exceptions.DWDataException;
import com.obnenia.component.dao.stub.StubManagementFieldResolver;
import com.obnenia.component.dao.stub.StubRequestContextProvider;

class DWSQLManagementFieldFilterTest {
    /**
     * Shared with the test context, so keys put here act as host settings for the DAO; tearDown
     * removes the keys the multiple-app test adds.
     */
    private static final Map<String, Object> SETTINGS = DWTestContext.SETTINGS;
    private final DWDao dao = DWTestContext.dao();
    /**
     * startProperties is the management field object the default properties held at construction.
     * Tests mutate it in place, and tearDown reinstalls it after the multiple-app test swaps in
     * another object.
     */
    private final DWDaoProperties properties = DWDaoProperties.getDefaultProperties();
    private final DWDaoMgmtFieldProperties startProperties = properties.getMgmtFieldProperties();

    @BeforeEach
    void setUp() {
        // Dropping and recreating the table gives every test empty rows, so ids 1 and 2 can be
        // reused.
        dao.update("DROP TABLE IF EXISTS t_mf");
        dao.update("CREATE TABLE t_mf (id INT PRIMARY KEY, name VARCHAR(20), create_by VARCHAR(20), "
                + "create_date DATETIME, modified_by VARCHAR(20), modified_date DATETIME)");
        startProperties.setMgmtFieldEnabled(true);
        // Every test begins as u1, the value the inserts below expect in create_by.
        user("u1");
    }

    @AfterEach
    void tearDown() {
        startProperties.setMgmtFieldEnabled(false);
        startProperties.setMgmtFieldIgnoreCustomValue(false);
        properties.setMgmtFieldProperties(startProperties);
        DWManagementFieldResolverHolder.getInstance().setMultipleAppEnv(false);
        SETTINGS.keySet().removeAll(List.of("mgmtFieldEnabled", "mgmtFieldIgnoreCustomValue", "sourceAppId"));
        // The multiple-app test points the resolver setting at AppResolver; this restores the stub
        // resolver for the tests that follow.
        SETTINGS.put("mgmtFieldResolver", StubManagementFieldResolver.class.getName());
        StubRequestContextProvider.clear();
    }

    private static void user(String userId) {
        // Replaces the whole stub profile, so later writes resolve create_by and modified_by to
        // this id.
        StubRequestContextProvider.setProfile(new HashMap<>(Map.of("userId", userId)));
    }

    private Map<String, Object> row(int id) {
        // Reads the row back with plain SQL; get(0) throws if no row has that id.
        return dao.select("SELECT * FROM t_mf WHERE id = ?", id).get(0);
    }

    /**
     * Builds a one-row data set holding only id and one other column, so each test controls which
     * management column, if any, the caller supplies; a null option runs with the defaults.
     */
    private void write(String state, int id, String column, Object value, DWDataSetOperationOption option) {
        DWDataSet dataSet = new DWDataSet();
        DWDataRow row = dataSet.newTable("t_mf").newRow();
        row.set("id", id);
        row.set(column, value);
        row.setState(state);
        dao.execute(dataSet, option);
    }

    @Test
    void insertedAndUpdatedRowsGetResolverFieldsAndDropOtherOperationsCustomValues() {
        // Insert as u1 with a caller value for modified_by: the creator fields come from the
        // resolver and the modify-only column stays null.
        write("C", 1, "modified_by", "custom", null);
        Map<String, Object> row = row(1);
        assertEquals("u1", row.get("create_by"));
        assertNotNull(row.get("create_date"));
        assertNull(row.get("modified_by"));

        user("u2");
        // Update as u2 with a caller value for create_by: create_by keeps u1 and the modifier
        // fields take u2.
        write("U", 1, "create_by", "custom", null);
        row = row(1);
        assertEquals("u1", row.get("create_by"));
        assertEquals("u2", row.get("modified_by"));
        assertNotNull(row.get("modified_date"));

        // With ignoreCustomValue on, the caller's modified_by survives the insert while create_by
        // still comes from the resolver, now u2.
        startProperties.setMgmtFieldIgnoreCustomValue(true);
        write("C", 2, "modified_by", "custom", null);
        assertEquals("custom", row(2).get("modified_by"));
        assertEquals("u2", row(2).get("create_by"));
    }

    @Test
    void plainSqlTagsExpandAndUntaggedSqlThrows() {
        // The insert tags add the creator columns and their values, so two bound parameters fill a
        // statement that writes more columns.
        assertEquals(1, dao.update("INSERT INTO t_mf (id, name ${mgmtFieldInsertColumns}) VALUES (?, ? ${mgmtFieldInsertParams})", 1, "a"));
        assertEquals("u1", row(1).get("create_by"));
        user("o'neil");
        DWMapSQLOptions option = new DWMapSQLOptions();
        // Registers alias m for the update tag, matching the alias the statement gives t_mf.
        DWSQLManagementFieldFilter.setManagementFieldAliasName(option, "m");
        assertEquals(1, dao.update(option, "UPDATE t_mf m SET m.name = ? ${mgmtFieldUpdateColumns} WHERE m.id = ?", "b", 1));
        // The quote in the user id reaches modified_by unchanged.
        assertEquals("o'neil", row(1).get("modified_by"));
        assertEquals("b", row(1).get("name"));
        // The -${mgmtField} tag lets this delete pass the filter; the same delete without a tag
        // fails with 13014.
        assertEquals(1, dao.update("DELETE FROM t_mf WHERE id = ? -${mgmtField}", 1));
        DWDataException e = assertThrows(DWDataException.class, () -> dao.update("DELETE FROM t_mf"));
        assertEquals("13014", e.getErrorCode());
    }

    @Test
    void optionSwitchesManagementFieldsPerCall() {
        // Turning management fields off in the option leaves create_by null although the
        // properties enable them.
        DWDataSetOperationOption off = new DWDataSetOperationOption();
        off.setManagementFieldEnabled(false);
        write("C", 1, "name", "a", off);
        assertNull(row(1).get("create_by"));
        // The builder's custom option, cast to DWDataSetOperationOption, has the same effect.
        write("C", 2, "name", "a", (DWDataSetOperationOption) DWSQLOptionsBuilder.custom().setManagementFieldEnabled(false).create());
        assertNull(row(2).get("create_by"));
        DWMapSQLOptions plain = new DWMapSQLOptions();
        // Disabling the filter on a map option lets an untagged DELETE run, removing both inserted
        // rows.
        DWSQLManagementFieldFilter.disableInOptions(plain);
        assertEquals(2, dao.update(plain, "DELETE FROM t_mf"));

        // With the properties off, enabling through the option still makes the filter demand a
        // tag, so the option overrides the global switch in both directions.
        startProperties.setMgmtFieldEnabled(false);
        DWSQLManagementFieldFilter.setEnabledInOptions(plain, true);
        assertEquals("13014", assertThrows(DWDataException.class, () -> dao.update(plain, "DELETE FROM t_mf")).getErrorCode());
    }

    @Test
    void multipleAppSettingsComeFromTheHostProvider() {
        // Swaps in multiple-app properties; the test then expects the enabled flag,
        // ignoreCustomValue and the resolver class to come from the SETTINGS keys put below as
        // strings.
        DWDaoMultipleAppMgmtFieldProperties multipleApp = new DWDaoMultipleAppMgmtFieldProperties(true);
        properties.setMgmtFieldProperties(multipleApp);
        SETTINGS.put("mgmtFieldEnabled", "true");
        SETTINGS.put("mgmtFieldIgnoreCustomValue", "true");
        SETTINGS.put("sourceAppId", "t_app");
        SETTINGS.put("mgmtFieldResolver", AppResolver.class.getName());
        write("C", 1, "modified_by", "custom", null);
        // AppResolver turns u1 into app:u1, and the custom modified_by is kept because the setting
        // turned ignoreCustomValue on.
        assertEquals("app:u1", row(1).get("create_by"));
        assertEquals("custom", row(1).get("modified_by"));

        // Enabling on the properties object itself does not beat the host setting false: the
        // insert gets no create_by.
        multipleApp.setMgmtFieldEnabled(true);
        SETTINGS.put("mgmtFieldEnabled", "false");
        write("C", 2, "name", "a", null);
        assertNull(row(2).get("create_by"));
    }

    /**
     * Named by class name in the settings; adds the prefix app: to the values of fields whose name
     * ends in _by, so u1 becomes app:u1, and passes other fields through unchanged.
     */
    public static class AppResolver extends StubManagementFieldResolver {
        @Override
        public Object getFieldValue(String fieldName) {
            Object value = super.getFieldValue(fieldName);
            return fieldName.endsWith("_by") ? "app:" + value : value;
        }
    }
}
