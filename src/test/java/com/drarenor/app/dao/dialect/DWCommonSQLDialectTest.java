/*
 * Builds queries from DWQueryInfo objects and runs them through the DAO against q_dept and q_emp,
 * filled once for the whole class. Each check judges the generated SQL by the rows it returns. The
 * rows helper reads the primary table of a result, and ids adds an order by id so expected lists
 * can be written in ascending order. The tests cover every value operator, null equality, nested,
 * fixed and OR conditions, IN and EXISTS sub-queries, ordering, grouping, distinct, select lists,
 * joins, UNION ALL and a sub-query used as FROM.
 */
package com.drarenor.app.dao.dialect;

import static com.drarenor.app.dao.DWQueryValueOperator.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWOnJoinTableCondition;
import com.drarenor.app.dao.DWPlainTextConditionValue;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWSubQueryInfo;
import com.drarenor.app.dao.DWSubQueryJoin;
import com.drarenor.app.dao.DWUnionOperator;
import com.drarenor.app.data.DWDataRow;

class DWCommonSQLDialectTest {

    private static DWDao dao;

    @BeforeAll
    static void createTables() {
        dao = DWTestContext.dao();
        // q_emp is dropped first because its foreign key refers to q_dept.
        dao.update("DROP TABLE IF EXISTS q_emp");
        dao.update("DROP TABLE IF EXISTS q_dept");
        dao.update("CREATE TABLE q_dept (id INT PRIMARY KEY, name VARCHAR(20))");
        dao.update("CREATE TABLE q_emp (id INT PRIMARY KEY, dept_id INT, name VARCHAR(20), salary INT, note VARCHAR(20),"
                + " FOREIGN KEY (dept_id) REFERENCES q_dept (id))");
        dao.update("INSERT INTO q_dept VALUES (1, 'dev'), (2, 'ops'), (3, 'hr')");
        // Dept 1 has employees 1, 2 and 5, dept 2 has 3 and 4, and dept 3 has none. Salaries run
        // from 100 to 500 by id, and notes are null for 2 and 4.
        dao.update("INSERT INTO q_emp VALUES (1, 1, 'amy', 100, 'x'), (2, 1, 'ben', 200, NULL), (3, 2, 'cat', 300, 'y'),"
                + " (4, 2, 'dan', 400, NULL), (5, 1, 'abe', 500, 'z')");
    }

    /** The rows of the result's primary table, each cut to the given fields. */
    private static List<List<Object>> rows(DWQueryInfo queryInfo, String... fields) {
        List<List<Object>> rows = new ArrayList<>();
        for (DWDataRow row : dao.select(queryInfo).getTables().getPrimaryTable().getRows()) {
            List<Object> values = new ArrayList<>();
            for (String field : fields) {
                values.add(row.get(field));
            }
            rows.add(values);
        }
        return rows;
    }

    private static List<Object> ids(DWQueryInfo queryInfo) {
        return rows(queryInfo.addOrderBy("id"), "id").stream().map(r -> r.get(0)).toList();
    }

    @Test
    void eachValueOperatorAndNullEquality() {
        // Each entry holds the field first, the expected ids last, and one or more values in
        // between.
        Map<DWQueryValueOperator, Object[]> cases = Map.ofEntries(
                Map.entry(EQUAL, new Object[] { "name", "amy", List.of(1) }),
                Map.entry(Equals, new Object[] { "name", "amy", List.of(1) }),
                Map.entry(NotEquals, new Object[] { "salary", 100, List.of(2, 3, 4, 5) }),
                Map.entry(LIKE, new Object[] { "name", "a%", List.of(1, 5) }),
                Map.entry(Like, new Object[] { "name", "a%", List.of(1, 5) }),
                Map.entry(NotLike, new Object[] { "name", "a%", List.of(2, 3, 4) }),
                Map.entry(REGEXP, new Object[] { "name", "^[bc]", List.of(2, 3) }),
                Map.entry(GreaterThan, new Object[] { "salary", 300, List.of(4, 5) }),
                Map.entry(GreaterThanOrEqualTo, new Object[] { "salary", 300, List.of(3, 4, 5) }),
                Map.entry(LessThan, new Object[] { "salary", 200, List.of(1) }),
                Map.entry(LessThanOrEqualTo, new Object[] { "salary", 200, List.of(1, 2) }),
                Map.entry(BETWEEN, new Object[] { "salary", 200, 400, List.of(2, 3, 4) }),
                Map.entry(Between, new Object[] { "salary", 200, 400, List.of(2, 3, 4) }),
                Map.entry(IN, new Object[] { "id", 1, 3, List.of(1, 3) }),
                Map.entry(In, new Object[] { "id", 1, 3, List.of(1, 3) }),
                Map.entry(NOTIN, new Object[] { "id", 1, 2, List.of(3, 4, 5) }),
                Map.entry(NotIn, new Object[] { "id", 1, 2, List.of(3, 4, 5) }));
        // This fails as soon as the enum gains an operator that has no case here.
        assertEquals(DWQueryValueOperator.values().length, cases.size());
        cases.forEach((operator, c) -> {
            // For BETWEEN, {salary, 200, 400, ids} gives the values [200, 400].
            Object[] values = Arrays.copyOfRange(c, 1, c.length - 1);
            assertEquals(c[c.length - 1], ids(new DWQueryInfo("q_emp").addFieldInfo((String) c[0], operator, values)), operator.name());
        });
        // Equality with null matches the rows whose note is NULL, employees 2 and 4.
        assertEquals(List.of(2, 4), ids(new DWQueryInfo("q_emp").addEqualInfo("note", null)));
        // The cast makes null a single value rather than a null varargs array.
        assertEquals(List.of(1, 3, 5), ids(new DWQueryInfo("q_emp").addFieldInfo("note", NotEquals, (Object) null)));
    }

    @Test
    void nestedConditionsFixedConditionAndSubQueries() {
        DWQueryInfo queryInfo = new DWQueryInfo("q_emp").addEqualInfo("dept_id", 1);
        // ANDed: dept 1 gives 1, 2 and 5; the OR group (salary > 300 or name like b%) keeps 2 and
        // 5; the fixed id <> 5 leaves only 2.
        queryInfo.getCondition().addCondition(new DWQueryCondition().ORJoin().addFieldInfo("salary", GreaterThan, 300)
                .addFieldInfo("name", LIKE, "b%"));
        queryInfo.setFixedCondition(new DWQueryCondition().addFieldInfo("id", NotEquals, 5));
        assertEquals(List.of(2), ids(queryInfo));
        queryInfo.toOR();
        // After toOR: dept 1 gives 1, 2 and 5, and the group adds 4 (dan, 400). The fixed
        // condition still removes 5, leaving 1, 2 and 4.
        assertEquals(List.of(1, 2, 4), ids(queryInfo));
        // an OR condition still narrows the caller's own WHERE
        DWQueryInfo orCondition = new DWQueryInfo("q_emp").addFieldInfo("salary", GreaterThan, 300).addEqualInfo("name", "dan").toOR();
        // The caller's WHERE keeps 1, 2 and 5, and the OR of salary > 300 and name dan keeps 4 and
        // 5, so only 5 is in both.
        assertEquals(List.of(5), dao.select(orCondition, "SELECT id FROM q_emp WHERE dept_id = 1").getTables().getPrimaryTable()
                .getRows().stream().map(row -> row.get("id")).toList());

        DWSubQueryInfo opsIds = new DWSubQueryInfo("q_dept");
        opsIds.addSelectField("id").addEqualInfo("name", "ops");
        // The sub-query returns dept id 2 for ops, so employees 3 and 4 match.
        assertEquals(List.of(3, 4), ids(new DWQueryInfo("q_emp").addFieldInfo("dept_id", IN, opsIds)));

        DWSubQueryInfo richEmps = new DWSubQueryInfo("q_emp");
        // The plain-text value is written into the SQL as q_dept.id instead of being bound as a
        // parameter, which ties the sub-query to the outer row.
        richEmps.addFieldInfo("salary", GreaterThan, 350).addEqualInfo("dept_id", DWPlainTextConditionValue.create("q_dept.id"));
        DWQueryInfo exists = new DWQueryInfo("q_dept");
        exists.getCondition().addExists(richEmps);
        // Salaries above 350 belong to employee 4 in dept 2 and employee 5 in dept 1, so EXISTS
        // keeps depts 1 and 2 and NOT EXISTS keeps dept 3.
        assertEquals(List.of(1, 2), ids(exists));
        DWQueryInfo notExists = new DWQueryInfo("q_dept");
        notExists.getCondition().addNotExists(richEmps);
        assertEquals(List.of(3), ids(notExists));
    }

    @Test
    void orderGroupDistinctAndSelectFields() {
        DWQueryInfo ordered = new DWQueryInfo("q_emp").addOrderBy("dept_id").addOrderBy("salary", false);
        // Dept ascending, then salary descending: dept 1 gives 5, 2, 1 and dept 2 gives 4, 3.
        assertEquals(List.of(List.of(5), List.of(2), List.of(1), List.of(4), List.of(3)), rows(ordered, "id"));

        DWQueryInfo grouped = new DWQueryInfo("q_emp");
        // The counts are 3 for dept 1 and 2 for dept 2, so having count above 2 keeps dept 1, with
        // the count returned as a Long.
        grouped.addSelectField("dept_id", "count(*) AS cnt").addGroupFields("dept_id").addHavingFieldInfo("count(*)", GreaterThan, 2);
        assertEquals(List.of(List.of(1, 3L)), rows(grouped, "dept_id", "cnt"));

        DWQueryInfo distinct = new DWQueryInfo("q_emp").setDistinct(true).addSelectField("dept_id").addOrderBy("dept_id");
        // Dept 3 has no employees, so only two distinct values remain.
        assertEquals(List.of(List.of(1), List.of(2)), rows(distinct, "dept_id"));

        DWSubQueryInfo deptName = new DWSubQueryInfo("q_dept", "dept_name");
        // The sub-query becomes a select-list column named dept_name. Employee 3 is in dept 2, so
        // the value is "ops", and salary is absent because only the chosen fields are selected.
        deptName.addSelectField("name").addEqualInfo("id", DWPlainTextConditionValue.create("q_emp.dept_id")).addFieldInfo("name", NotEquals, "x");
        DWQueryInfo chosen = new DWQueryInfo("q_emp").addSelectField("id", "name").addSelectField(deptName).addEqualInfo("id", 3);
        Map<String, Object> data = dao.selectOne(chosen).getData();
        assertEquals(List.of(3, "cat", "ops", false), List.of(data.get("id"), data.get("name"), data.get("dept_name"), data.containsKey("salary")));

        DWQueryInfo all = new DWQueryInfo("q_emp").addSelectField("name emp_name", "salary").addEqualInfo("id", 3);
        // With setSelectAll, every column is returned alongside the alias emp_name, taken from the
        // text "name emp_name".
        all.setSelectAll(true);
        data = dao.selectOne(all).getData();
        assertEquals(List.of(3, 2, "cat", 300, "y"), List.of(data.get("id"), data.get("dept_id"), data.get("emp_name"), data.get("salary"), data.get("note")));
    }

    @Test
    void joinsUnionAndSubQueryAsFrom() {
        // The join matches q_dept id against dept_id and limits q_dept names to dev or hr. Salary
        // below 300 leaves employees 1 and 2, both in dev.
        DWQueryInfo onColumns = new DWQueryInfo("q_emp").addSelectField("id").addFieldInfo("salary", LessThan, 300)
                .setJoinOnMultipleColumnAndCondition(DWQueryJoinRelation.InnerJoin, "q_dept",
                        new DWOnColumn("id", Equals, "dept_id"), new DWOnJoinTableCondition("name", IN, "dev", "hr"))
                .addJoinTableSelectField("q_dept", "name AS dept_name");
        // The order is qualified with q_emp because both tables have an id column.
        assertEquals(List.of(List.of(1, "dev"), List.of(2, "dev")), rows(onColumns.addOrderBy("q_emp.id"), "id", "dept_name"));

        // a join on a sub-query, then a join on a condition: the parameters follow the joins
        DWSubQueryInfo ops = new DWSubQueryInfo("q_dept", "d");
        ops.addEqualInfo("name", "ops");
        DWSubQueryJoin subQueryJoin = new DWSubQueryJoin(DWQueryJoinRelation.InnerJoin, ops);
        subQueryJoin.getJoinCondition().addEqualInfo("d.id", DWPlainTextConditionValue.create("q_emp.dept_id"));
        // Salary above 300 keeps 4 and 5. The ops sub-query joined on dept_id keeps only 4, and
        // the q_dept join on name hr adds "hr" to that row.
        DWQueryInfo onSubQuery = new DWQueryInfo("q_emp").addSelectField("q_emp.id", "d.name AS dept_name", "q_dept.name AS other")
                .addFieldInfo("salary", GreaterThan, 300).setJoin(subQueryJoin)
                .setJoinOnCondition(DWQueryJoinRelation.InnerJoin, "q_dept", "q_dept", "name", Equals, "hr");
        assertEquals(List.of(List.of(4, "ops", "hr")), rows(onSubQuery, "id", "dept_name", "other"));

        DWQueryInfo union = new DWQueryInfo("q_emp").addSelectField("id", "name").addEqualInfo("id", 1)
                .addUnion(new DWQueryInfo("q_dept").addSelectField("id", "name").addEqualInfo("id", 3), DWUnionOperator.UnionAll);
        // UNION ALL appends department 3 to employee 1, and the order by id then applies to the
        // combined rows.
        assertEquals(List.of(List.of(1, "amy"), List.of(3, "hr")), rows(union.addOrderBy("id"), "id", "name"));

        DWSubQueryInfo inner = new DWSubQueryInfo("q_emp", "t");
        inner.addEqualInfo("dept_id", 2);
        // The sub-query has the alias t and keeps dept 2, employees 3 and 4; salary above 350 then
        // leaves 4.
        DWQueryInfo fromSubQuery = new DWQueryInfo("t").from(inner).addFieldInfo("salary", GreaterThan, 350);
        assertEquals(List.of(4), ids(fromSubQuery));
    }
}
