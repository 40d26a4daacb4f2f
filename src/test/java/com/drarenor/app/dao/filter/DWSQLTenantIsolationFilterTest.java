/*
 * Exercises tenant isolation on two tables whose rows belong to tenant 7 or tenant 8, with the
 * request profile giving tenant 7 unless a test changes it. It covers query objects with joins,
 * data-set inserts and batch conditions, plain SQL with ${tenantsid...} tags, and the error codes
 * raised when a tenant or a tag is missing. The tenantEnabled setting turns the feature on for
 * each test and is removed afterwards, while per-call options can turn it off or force it on.
 * Assertions read the table through allRows with isolation disabled, so they see every tenant's
 * rows.
 */
package com.drarenor.app.dao.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWBatchCondition;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.DWMapSQLOptions;
import com.drarenor.app.data.exceptions.DWDataException;
import com.obnenia.component.dao.stub.StubRequestContextProvider;

class DWSQLTenantIsolationFilterTest {
    private final DWDao dao = DWTestContext.dao();

    @BeforeEach
    void setUp() {
        dao.update("DROP TABLE IF EXISTS t_ten_a");
        dao.update("DROP TABLE IF EXISTS t_ten_b");
        // Each table has one row per tenant, with the same name in t_ten_a, so a leak across
        // tenants shows up as an extra row.
        dao.update("CREATE TABLE t_ten_a (aid INT PRIMARY KEY, name VARCHAR(20), tenantsid BIGINT)");
        dao.update("CREATE TABLE t_ten_b (bid INT PRIMARY KEY, a_ref INT, tenantsid BIGINT)");
        dao.update("INSERT INTO t_ten_a VALUES (1, 'same', 7), (2, 'same', 8)");
        dao.update("INSERT INTO t_ten_b VALUES (1, 1, 7), (2, 1, 8)");
        DWTestContext.SETTINGS.put("tenantEnabled", "true");
        profile(7L);
    }

    @AfterEach
    void tearDown() {
        DWTestContext.SETTINGS.remove("tenantEnabled");
        StubRequestContextProvider.clear();
    }

    /**
     * A null tenant leaves tenantSid out of the profile entirely, which is how the tests run a
     * request without a tenant.
     */
    private static void profile(Object tenantSid) {
        Map<String, Object> profile = new HashMap<>();
        if (tenantSid != null) {
            profile.put("tenantSid", tenantSid);
        }
        StubRequestContextProvider.setProfile(profile);
    }

    /** Every row of t_ten_a as "aid:name:tenantsid", read with tenant isolation off. */
    private String allRows() {
        DWMapSQLOptions option = new DWMapSQLOptions();
        DWSQLTenantIsolationFilter.disableInOptions(option);
        StringBuilder rows = new StringBuilder();
        for (Map<String, Object> row : dao.select(option, "SELECT aid, name, tenantsid FROM t_ten_a ORDER BY aid")) {
            rows.append(row.get("aid")).append(':').append(row.get("name")).append(':').append(row.get("tenantsid")).append(' ');
        }
        // trim drops the space appended after the last row.
        return rows.toString().trim();
    }

    private static DWDataSetOperationOption batchOption() {
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        // Batch-condition updates and deletes must be switched on in the option before the DAO
        // runs them.
        option.getUpdateOption().enableBatchCondition();
        option.getDeleteOption().enableBatchCondition();
        return option;
    }

    private static String code(Runnable call) {
        // Returns the error code of the DWDataException the call must throw; the assertion fails
        // if nothing is thrown.
        return assertThrows(DWDataException.class, call::run).getErrorCode();
    }

    @Test
    void queryInfoGetsTenantConditionOnTableAndJoinedTablesUnlessDisabled() throws Exception {
        // A supplier builds a fresh query for each select, so no select sees conditions left on
        // the object by an earlier one.
        Supplier<DWQueryInfo> query = () -> new DWQueryInfo("t_ten_a").setSelectFields("aid")
                .setJoinOnColumn(DWQueryJoinRelation.LeftJoin, "t_ten_b", "a_ref", DWQueryValueOperator.Equals, "aid")
                .addJoinTableSelectField("t_ten_b", "bid");
        // As tenant 7, a row 1 left-joins only b row 1, because b row 2 belongs to tenant 8,
        // giving one row.
        DWDataTable rows = dao.select(query.get()).getTable("t_ten_a");
        assertEquals(1, rows.getRows().size());
        assertEquals(1, rows.getRow(0).get("bid"));

        DWDataSetOperationOption option = new DWDataSetOperationOption();
        // Disabling T_TEN_B, given in upper case, lifts the condition on t_ten_b only. a row 1
        // then joins b rows 1 and 2, both with a_ref 1, giving two rows, so table names match
        // ignoring case.
        option.setTenantDisabledTableNames("T_TEN_B");
        assertEquals(2, dao.select(query.get(), option).getTable("t_ten_a").getRows().size());
        // Disabling t_ten_a gives a rows 1 and 2, with row 1 joined to b row 1 and row 2 to
        // nothing, again two rows. With both names disabled the count would be three, so this call
        // replaces the earlier name.
        option.setTenantDisabledTableNames("t_ten_a");
        assertEquals(2, dao.select(query.get(), option).getTable("t_ten_a").getRows().size());

        // a join without ON takes the tenant condition as its ON
        PlainSelect select = (PlainSelect) ((Select) CCJSqlParserUtil.parse("SELECT bid FROM t_ten_a JOIN t_ten_b")).getSelectBody();
        ((DWSQLFilterChain) DWTestContext.context().getBean("dw-sqlFilterChain")).doFilterOthers(select.getJoins().get(0), new DWMapSQLOptions());
        assertEquals("SELECT bid FROM t_ten_a JOIN t_ten_b ON t_ten_b.tenantsid = 7", select.toString());
    }

    @Test
    void insertedRowsAndBatchConditionRowsGetTheTenant() {
        DWDataSet dataSet = new DWDataSet();
        DWDataTable table = dataSet.newTable("t_ten_a");
        table.newRow().set("aid", 3);
        table.getRow(0).set("name", "new");
        DWBatchCondition condition = new DWBatchCondition();
        condition.addEqualInfo("name", "same");
        // The condition name = 'same' matches aid 1 and aid 2, but the tenant condition limits the
        // update to aid 1, owned by tenant 7.
        table.update(condition).set("name", "upd");
        DWBatchCondition deleteCondition = new DWBatchCondition();
        // Built here but used in the second data set, after the profile has switched to tenant 8.
        deleteCondition.addFieldInfo("aid", DWQueryValueOperator.GreaterThan, 0);
        dao.execute(dataSet, batchOption());
        // The inserted aid 3 took tenant 7, and only tenant 7's 'same' row became 'upd'.
        assertEquals("1:upd:7 2:same:8 3:new:7", allRows());

        dataSet = new DWDataSet();
        dataSet.newTable("t_ten_a").delete(deleteCondition);
        // As tenant 8, deleting every aid above 0 removes only aid 2.
        profile(8L);
        dao.execute(dataSet, batchOption());
        assertEquals("1:upd:7 3:new:7", allRows());
    }

    @Test
    void plainSqlTenantTagsBecomeConditionColumnAndValueAndIgnoreTagsRunWithoutTenant() {
        // ${tenantsid} adds the tenant condition and leaves aid 1; the result shows that the
        // ignore tag beside it does not lift that condition.
        assertEquals(List.of(Map.of("aid", 1)), dao.select("SELECT aid FROM t_ten_a WHERE 1=1 ${tenantsid} ${tenantsidIgnore}"));
        // The name and value tags add the tenantsid column and tenant 7 to the insert.
        dao.update("INSERT INTO t_ten_a (aid, name ${tenantsidName}) VALUES (?, ? ${tenantsidValue})", 3, "tag");
        assertEquals("1:same:7 2:same:8 3:tag:7", allRows());

        profile(null);
        // Without a tenant, ${tenantsidIgnore} lets the select run unfiltered and return all three
        // rows.
        assertEquals(3, dao.select("SELECT aid FROM t_ten_a ${tenantsidIgnore}").size());
        // The ignore variants of the name and value tags, together with ${tenantsidIgnore}, insert
        // without a tenant, leaving tenantsid null.
        assertEquals(1, dao.update("INSERT INTO t_ten_a (aid, name ${tenantsidIgnoreName}) VALUES (?, ? ${tenantsidIgnoreValue}) ${tenantsidIgnore}", 4, "none"));
        assertEquals("1:same:7 2:same:8 3:tag:7 4:none:null", allRows());
    }

    @Test
    void missingTenantOrTagThrowsItsCode() {
        // Tenant 7 is present, yet SQL without any tenant tag fails with 13014.
        assertEquals("13014", code(() -> dao.select("SELECT aid FROM t_ten_a")));
        profile(null);
        DWDataSet dataSet = new DWDataSet();
        dataSet.newTable("t_ten_a").newRow().set("aid", 5);
        // With no tenant in the profile, an insert fails with 13012, and so does a batch update.
        assertEquals("13012", code(() -> dao.execute(dataSet)));
        DWDataSet updateSet = new DWDataSet();
        updateSet.newTable("t_ten_a").update(new DWBatchCondition()).set("name", "x");
        assertEquals("13012", code(() -> dao.execute(updateSet, batchOption())));
        // A query object, or plain SQL whose only tag is the ignore-name tag, fails with 13013
        // when there is no tenant.
        assertEquals("13013", code(() -> dao.select(new DWQueryInfo("t_ten_a"))));
        assertEquals("13013", code(() -> dao.select("SELECT aid FROM t_ten_a ${tenantsidIgnoreName}")));
        // None of the failing calls changed the table.
        assertEquals("1:same:7 2:same:8", allRows());
    }

    @Test
    void disableInOptionsTurnsIsolationOffForTheCall() {
        DWMapSQLOptions option = new DWMapSQLOptions();
        // Forcing isolation on through the option makes untagged SQL fail with 13014, as the
        // setting does.
        DWSQLTenantIsolationFilter.setEnabledInOptions(option, true);
        assertEquals("13014", code(() -> dao.select(option, "SELECT aid FROM t_ten_a")));
        DWSQLTenantIsolationFilter.disableInOptions(option);
        // After disabling, the same options object runs untagged SQL over both tenants' rows.
        assertEquals(2, dao.select(option, "SELECT aid FROM t_ten_a").size());

        // With the setting false, enabling through the option still applies the tag, so only
        // tenant 7's row comes back.
        DWTestContext.SETTINGS.put("tenantEnabled", "false");
        DWSQLTenantIsolationFilter.setEnabledInOptions(option, true);
        assertEquals(1, dao.select(option, "SELECT aid FROM t_ten_a WHERE 1=1 ${tenantsid}").size());
    }
}
