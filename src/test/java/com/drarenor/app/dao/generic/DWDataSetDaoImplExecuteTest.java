/*
 * Exercises writing data sets through the shared DAO against MySQL-dialect tables. The tables are
 * an order table, its line and sub-line children linked by foreign keys, a one-to-one extension
 * keyed by the order id, a table with a unique code, and two tables with column defaults. Tests
 * build DWDataRow cells with the row helper and call execute with or without a
 * DWDataSetOperationOption. They then check counts, generated keys written back into rows, row
 * states after execution, and what plain SQL reads back. The options cover master-to-detail key
 * passing, value generators, defaults, batch conditions, batch mode, cascade deletes and statement
 * order. Tables are created once and emptied before each test.
 */
package com.drarenor.app.dao.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.dbcp2.DWBasicDataSource;
import org.apache.commons.dbutils.QueryRunner;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.DWTestDatabase;
import com.drarenor.app.dao.DWBatchCondition;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWDaoImpl;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.dao.DWSubQueryInfo;
import com.drarenor.app.dao.dialect.DWMySQLDialect;
import com.drarenor.app.dao.properties.DWDaoDataSetProperties;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.exceptions.DWDataDeleteConstraintException;
import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.data.exceptions.DWDataOptimisticLockingException;
import com.drarenor.app.data.generator.DWFieldValueGeneratorEnum;

/**
 * Writing a data set through the "dw-dao" bean. w_ord has the version column ver and the
 * tableMetadata flags of w_dfy are insert Y, update N (src/test/resources/tableMetadata.properties).
 */
class DWDataSetDaoImplExecuteTest {
    /**
     * Children come before the tables they reference, so dropping and emptying in this order never
     * breaks a foreign key.
     */
    private static final String[] TABLES = { "w_sub", "w_line", "w_one", "w_ord", "w_uq", "w_dflt", "w_dfy" };
    /**
     * Set once in createTables and shared by every test; a test that changes the bean's switches
     * restores them in finally.
     */
    private static DWDao dao;

    @BeforeAll
    static void createTables() {
        dao = DWTestContext.dao();
        for (String table : TABLES) {
            dao.update("DROP TABLE IF EXISTS " + table);
        }
        // InnoDB makes MySQL enforce the foreign keys that the constraint and cascade tests rely
        // on; each inserted order starts at ver 1.
        dao.update("CREATE TABLE w_ord (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20), code VARCHAR(40),"
                + " qty INT NOT NULL, ver INT NOT NULL DEFAULT 1) ENGINE=InnoDB");
        dao.update("CREATE TABLE w_line (lid INT AUTO_INCREMENT PRIMARY KEY, ord_id INT NOT NULL, item VARCHAR(20),"
                + " FOREIGN KEY (ord_id) REFERENCES w_ord(id)) ENGINE=InnoDB");
        dao.update("CREATE TABLE w_sub (sid INT AUTO_INCREMENT PRIMARY KEY, line_id INT NOT NULL, txt VARCHAR(20),"
                + " FOREIGN KEY (line_id) REFERENCES w_line(lid)) ENGINE=InnoDB");
        dao.update("CREATE TABLE w_one (id INT PRIMARY KEY, extra VARCHAR(20), FOREIGN KEY (id) REFERENCES w_ord(id)) ENGINE=InnoDB");
        dao.update("CREATE TABLE w_uq (id INT AUTO_INCREMENT PRIMARY KEY, code VARCHAR(10) UNIQUE, name VARCHAR(20)) ENGINE=InnoDB");
        dao.update("CREATE TABLE w_dflt (id INT AUTO_INCREMENT PRIMARY KEY, note VARCHAR(20) DEFAULT 'dflt', n INT NOT NULL DEFAULT 7)");
        dao.update("CREATE TABLE w_dfy (id INT AUTO_INCREMENT PRIMARY KEY, note VARCHAR(20) DEFAULT 'dflt')");
    }

    @BeforeEach
    void emptyTables() {
        for (String table : TABLES) {
            // DELETE keeps the auto-increment counters running across tests, so tests compare ids
            // read from rows rather than fixed numbers.
            dao.update("DELETE FROM " + table);
        }
    }

    /**
     * cells alternate column name and value; an odd count throws ArrayIndexOutOfBoundsException
     * and a non-String name throws ClassCastException.
     */
    private static DWDataRow row(DWDataTable table, Object... cells) {
        DWDataRow row = table.newRow();
        for (int i = 0; i < cells.length; i += 2) {
            row.set((String) cells[i], cells[i + 1]);
        }
        return row;
    }

    private static List<Object> column(String sql, Object... params) {
        // Takes the first value of each result row, so callers select a single column.
        return dao.select(sql, params).stream().map(r -> r.values().iterator().next()).collect(Collectors.toList());
    }

    /**
     * Counts the rows the table still holds as removed but not yet written; the loop's update step
     * advances the iterator.
     */
    private static int removedCount(DWDataTable table) {
        int count = 0;
        for (Iterator<DWDataRow> it = table.getRows().getIteratorOfRemovedRows(); it.hasNext(); it.next()) {
            count++;
        }
        return count;
    }

    private static DWDataSetOperationOption option() {
        return new DWDataSetOperationOption();
    }

    private static DWDataSet load(String table) {
        // Returns the table's rows in id order as a data set that tests edit and execute again.
        return dao.select(new DWQueryInfo(table).addOrderBy("id"));
    }

    /** Writes the orders a and b (qty 1) and reads them back. */
    private static DWDataTable twoLoadedOrders() {
        DWDataSet dataSet = new DWDataSet();
        DWDataTable ord = dataSet.newTable("w_ord");
        row(ord, "name", "a", "qty", 1);
        row(ord, "name", "b", "qty", 1);
        dao.execute(dataSet);
        return load("w_ord").getTable("w_ord");
    }

    @Test
    void insertWritesGeneratedKeysBackAndCountsPerTable() {
        DWDataSet dataSet = new DWDataSet();
        DWDataTable ord = dataSet.newTable("w_ord");
        DWDataRow first = row(ord, "name", "a", "qty", 2);
        DWDataRow second = row(ord, "name", "b", "qty", 3);
        // Both rows are inserted; the per-table count is found under the mixed-case name W_Ord,
        // and the generated keys come back in row order and are also set in each row's id.
        DWSQLExecutionResult result = dao.execute(dataSet);

        assertEquals(2, result.getInsertCount());
        assertEquals(2, result.getCountByTable("W_Ord"));
        assertEquals(List.of(first.get("id"), second.get("id")), result.getGeneratedKeys("w_ord"));
        assertEquals(List.of("a", "b"), column("SELECT name FROM w_ord WHERE id IN (?, ?) ORDER BY id", first.get("id"), second.get("id")));
    }

    @Test
    void nestedDetailRowsTakeTheirOwnMastersGeneratedKey() {
        DWDataSet dataSet = new DWDataSet();
        DWDataTable ord = dataSet.newTable("w_ord");
        for (String name : new String[] { "m1", "m2" }) {
            // Each map builds a row from $state and its columns; the w_line entry becomes detail
            // rows nested under that order.
            ord.newRow(Map.of("$state", "C", "name", name, "qty", 1, "w_line",
                    List.of(Map.of("$state", "C", "item", name + "a"), Map.of("$state", "C", "item", name + "b"))));
        }
        DWDataSetOperationOption option = option();
        // Maps w_ord.id into w_line.ord_id, so each nested line receives the key generated for its
        // own order.
        option.getInsertOption().getAutoIncrementOption().addSource("w_ord", "id", "w_line", "ord_id");
        DWSQLExecutionResult result = dao.execute(dataSet, option);

        assertEquals(4, result.getTotalCountByTable("w_line"));
        // Ordering lines by item gives m1a, m1b, m2a, m2b; the masters m1, m1, m2, m2 show that no
        // line took the other order's key.
        assertEquals(List.of("m1", "m1", "m2", "m2"),
                column("SELECT o.name FROM w_line l JOIN w_ord o ON o.id = l.ord_id ORDER BY l.item"));
    }

    @Test
    void loneDetailTakesTheKeyOfTheOnlyMasterRowOrFails13016() {
        // w_one's key is its foreign key, so the relation is one-to-one: the master still goes first
        DWDataSet dataSet = new DWDataSet();
        DWDataRow master = row(dataSet.newTable("w_ord"), "name", "m", "qty", 1);
        DWDataRow detail = row(dataSet.newTable("w_one"), "extra", "e");
        DWDataSetOperationOption option = option();
        // The two-argument form names only the tables; the key of the single w_ord row becomes
        // w_one's id.
        option.getInsertOption().getAutoIncrementOption().addSource("w_ord", "w_one");
        dao.execute(dataSet, option);
        assertEquals(master.get("id"), detail.get("id"));

        DWDataSet twoMasters = new DWDataSet();
        DWDataTable ord = twoMasters.newTable("w_ord");
        row(ord, "name", "x", "qty", 1);
        row(ord, "name", "y", "qty", 1);
        row(twoMasters.newTable("w_one"), "extra", "e");
        // With two orders the detail has no single master whose key it can take; the 13016 error
        // arrives as the cause of the thrown DWDataException.
        DWDataException e = assertThrows(DWDataException.class, () -> dao.execute(twoMasters, option));
        assertEquals("13016", ((DWDataException) e.getCause()).getErrorCode());
    }

    @Test
    void fieldValueGeneratorsFillUnsetFieldsOfTablesThatHaveThem() {
        DWDataSet dataSet = new DWDataSet();
        DWDataTable ord = dataSet.newTable("w_ord");
        DWDataRow unset = row(ord, "name", "a", "qty", 1);
        DWDataRow given = row(ord, "name", "b", "qty", 1, "code", "given");
        DWDataSetOperationOption option = option();
        // UUID fills code only where a row did not set it; the second generator targets item, a
        // column w_ord does not have.
        option.getInsertOption().addFieldValueGeneratorSetting("code", DWFieldValueGeneratorEnum.UUID);
        option.getInsertOption().addFieldValueGeneratorSetting("item", r -> "generated");
        dao.execute(dataSet, option);

        List<Object> codes = column("SELECT code FROM w_ord ORDER BY id");
        // 36 is the length of a UUID's text form.
        assertEquals(36, codes.get(0).toString().length());
        assertEquals("given", codes.get(1));
        // The generated code is also written into the row itself.
        assertEquals(codes.get(0), unset.get("code"));
        // The item generator added nothing to a w_ord row.
        assertFalse(given.getData().containsKey("item"));
    }

    @Test
    void defaultValuesFollowDaoSwitchTableFlagAndOptionAndNotNullNumbersBecomeZero() {
        // The DAO bean is this implementation; its default-value switches are changed here and
        // restored from the default properties in finally.
        DWDataSetDaoImpl impl = (DWDataSetDaoImpl) dao;
        DWDaoDataSetProperties properties = DWDaoProperties.getDefaultProperties().getDataSetProperties();
        try {
            DWDataSet off = new DWDataSet();
            // With the switch off, the null note stays null and the empty string for the NOT NULL
            // int n is stored as 0.
            row(off.newTable("w_dflt"), "note", null, "n", "");
            dao.execute(off);
            // With the switch on, the null cells take the column defaults dflt and 7.
            impl.setInsertDefaultValueFromMetadata(true);
            DWDataSet on = new DWDataSet();
            row(on.newTable("w_dflt"), "note", null, "n", null);
            dao.execute(on);
            assertEquals("[{note=null, n=0}, {note=dflt, n=7}]", dao.select("SELECT note, n FROM w_dflt ORDER BY id").toString());

            // the table's flags (insert Y, update N) win over the DAO switch; the option's setting wins over both
            impl.setInsertDefaultValueFromMetadata(false);
            impl.setUpdateDefaultValueFromMetadata(true);
            DWDataSet flagged = new DWDataSet();
            DWDataRow row = row(flagged.newTable("w_dfy"), "note", null);
            dao.execute(flagged);
            // The insert switch is off, yet the table's insert flag Y applied the default.
            assertEquals(List.of("dflt"), column("SELECT note FROM w_dfy"));
            // The update switch is on, yet flag N lets the null be written.
            row.set("note", null);
            row.setState("U");
            dao.execute(flagged);
            assertNull(column("SELECT note FROM w_dfy").get(0));
            // The state is set again because the previous execute reset it.
            row.setState("U");
            DWDataSetOperationOption option = option();
            // This option key turns update defaults on for this call and beats flag N.
            option.set("customUpdateDefaultValueFromMetadata", true);
            dao.execute(flagged, option);
            assertEquals(List.of("dflt"), column("SELECT note FROM w_dfy"));
        } finally {
            // Restores the shared bean so later tests see the configured defaults.
            impl.setInsertDefaultValueFromMetadata(properties.isDwdaoInsertDefaultValueFromMetadata());
            impl.setUpdateDefaultValueFromMetadata(properties.isDwdaoUpdateDefaultValueFromMetadata());
        }
    }

    @Test
    void updateByKeyRaisesVersionAndStaleVersionThrows() {
        DWDataSet dataSet = new DWDataSet();
        DWDataRow inserted = row(dataSet.newTable("w_ord"), "name", "a", "qty", 1);
        dao.execute(dataSet);
        DWDataRow loaded = dao.selectOne(new DWQueryInfo("w_ord").addEqualInfo("id", inserted.get("id")));
        loaded.set("name", "b");
        loaded.setState("U");
        // Update by key writes name b and raises ver from 1 to 2.
        assertEquals(1, dao.execute(loaded.getDWDataSet()).getUpdateCount());
        assertEquals("[{name=b, ver=2}]", dao.select("SELECT name, ver FROM w_ord").toString());

        loaded.set("name", "c");
        loaded.setState("U");
        // Writing the same row again carries a version that no longer matches the stored 2, so it
        // throws and name stays b.
        assertThrows(DWDataOptimisticLockingException.class, () -> dao.execute(loaded.getDWDataSet()));
        assertEquals(List.of("b"), column("SELECT name FROM w_ord"));

        DWDataSet keyOnly = new DWDataSet();
        DWDataRow nothingToWrite = row(keyOnly.newTable("w_ord"), "id", inserted.get("id"));
        nothingToWrite.setState("U");
        // A row holding only its key has nothing to update: the count is 0 and its state stays U.
        assertEquals(0, dao.execute(keyOnly).getAllTablesCount());
        assertEquals("U", nothingToWrite.getState());
        dao.update("INSERT INTO w_uq (code) VALUES ('sub')");
        // A sub-query as a cell value becomes part of the UPDATE; w_uq holds one row, so it yields
        // sub.
        DWSubQueryInfo code = new DWSubQueryInfo("w_uq");
        code.setSelectFields("code");
        nothingToWrite.set("name", code);
        assertEquals(1, dao.execute(keyOnly).getUpdateCount());
        assertEquals(List.of("sub"), column("SELECT name FROM w_ord"));
    }

    @Test
    void keyCellsAreFoundIgnoringCase() {
        DWDataSet dataSet = new DWDataSet();
        DWDataRow inserted = row(dataSet.newTable("w_uq"), "code", "a");
        dao.execute(dataSet);
        DWDataSet update = new DWDataSet();
        // The key cell is named ID while the column is id; the update still finds it.
        DWDataRow row = row(update.newTable("w_uq"), "ID", inserted.get("id"), "code", "b");
        row.setState("U");
        assertEquals(1, dao.execute(update).getUpdateCount());
        // The state is cleared and the row marked deleted, and the same ID cell drives the delete.
        row.setState("");
        row.delete();
        assertEquals(1, dao.execute(update).getDeleteCount());
        assertEquals(List.of(), column("SELECT code FROM w_uq"));
    }

    @Test
    void deleteByKeyAndVersion() {
        DWDataTable loaded = twoLoadedOrders();
        // Deleting row a by key and version removes it and empties the table's removed list.
        loaded.getRow(0).delete();
        assertEquals(1, dao.execute(loaded.getDataSet()).getDeleteCount());
        assertEquals(List.of("b"), column("SELECT name FROM w_ord"));
        assertEquals(0, removedCount(loaded));

        // The wrong version 5 makes the delete fail with the optimistic locking error, and the row
        // stays in the removed list for another try.
        loaded.getRow(0).set("ver", 5);
        loaded.getRow(0).delete();
        assertThrows(DWDataOptimisticLockingException.class, () -> dao.execute(loaded.getDataSet()));
        assertEquals(1, removedCount(loaded));
    }

    @Test
    void batchConditionDeleteAndUpdateNeedTheirOptionElse13010() {
        DWDataSet dataSet = new DWDataSet();
        DWDataTable uq = dataSet.newTable("w_uq");
        for (String code : new String[] { "a1", "a2", "b1" }) {
            row(uq, "code", code);
        }
        dao.execute(dataSet);

        DWBatchCondition like = new DWBatchCondition();
        // Matches a1 and a2 but not b1.
        like.addFieldInfo("code", DWQueryValueOperator.Like, "a%");
        DWDataSet update = new DWDataSet();
        update.newTable("w_uq").update(like).set("name", "n");
        // Without enableBatchCondition on the update option, the batch update is refused with
        // 13010.
        assertEquals("13010", assertThrows(DWDataException.class, () -> dao.execute(update)).getErrorCode());
        DWDataSetOperationOption updateOption = option();
        updateOption.getUpdateOption().enableBatchCondition();
        assertEquals(2, dao.execute(update, updateOption).getUpdateCount());
        assertEquals(List.of("a1", "a2"), column("SELECT code FROM w_uq WHERE name = 'n' ORDER BY code"));

        DWDataSet delete = new DWDataSet();
        delete.newTable("w_uq").delete(like);
        // The same rule holds for delete, which has its own option.
        assertEquals("13010", assertThrows(DWDataException.class, () -> dao.execute(delete)).getErrorCode());
        DWDataSetOperationOption deleteOption = option();
        deleteOption.getDeleteOption().enableBatchCondition();
        assertEquals(2, dao.execute(delete, deleteOption).getDeleteCount());
        assertEquals(List.of("b1"), column("SELECT code FROM w_uq"));
    }

    @Test
    void batchModeRunsRowsOfOneShapeTogetherWithKeysWhereAsked() {
        DWDataSet dataSet = new DWDataSet();
        DWDataTable uq = dataSet.newTable("w_uq");
        // The 4000 rows share one column set; the last row also sets name, so it has a different
        // shape.
        for (int i = 0; i < 4000; i++) {
            row(uq, "code", "c" + i);
        }
        row(uq, "code", "named", "name", "n");
        DWDataSetOperationOption withKeys = option();
        // Batch mode with keys returns 4001 keys and writes each into its row, checked here on the
        // last row with the different shape.
        withKeys.getTableStatementOption().enableBatchModeAndReturnGeneratedKeys();
        DWSQLExecutionResult result = dao.execute(dataSet, withKeys);
        assertEquals(4001, result.getInsertCount());
        assertEquals(4001, result.getGeneratedKeys("w_uq").size());
        assertEquals(column("SELECT id FROM w_uq WHERE code = 'named'").get(0).toString(), uq.getRow(4000).get("id").toString());

        // Deleting from the end keeps the remaining indexes valid.
        for (int i = uq.getRows().size() - 1; i >= 0; i--) {
            uq.getRows().deleteAt(i);
        }
        DWDataSetOperationOption batch = option();
        batch.getTableStatementOption().enableBatchMode();
        // All 4001 deletes run in batch mode, and the removed list is emptied.
        assertEquals(4001, dao.execute(dataSet, batch).getDeleteCount());
        assertEquals(0, removedCount(uq));

        DWDataSet noKeys = new DWDataSet();
        DWDataRow row = row(noKeys.newTable("w_uq"), "code", "k");
        // Plain batch mode inserts the row but leaves its id unset.
        assertEquals(1, dao.execute(noKeys, batch).getInsertCount());
        assertNull(row.get("id"));
    }

    @Test
    void lockedBatchUpdatePassesWhenTheDriverReportsNoCounts() throws Exception {
        // Both loaded orders carry ver 1 and are marked for update with qty 2.
        DWDataTable loaded = twoLoadedOrders();
        loaded.getRows().forEach(r -> {
            r.set("qty", 2);
            r.setState("U");
        });
        // MariaDB's driver answers a bulk batch with SUCCESS_NO_INFO (-2) for every row
        try (DWBasicDataSource bulkDataSource = DWTestDatabase.dataSource(DWTestDatabase.URL + "?useBulkStmts=true")) {
            // A separate DAO over the bulk data source, set up with the same dialect and default
            // properties; try-with-resources closes the pool afterwards.
            DWDaoImpl bulk = new DWDaoImpl(new QueryRunner(bulkDataSource));
            bulk.setDialect(new DWMySQLDialect());
            bulk.setProperties(DWDaoProperties.getDefaultProperties());
            DWDataSetOperationOption batch = option();
            batch.getTableStatementOption().enableBatchMode();
            // The -2 passes through as the update count instead of failing the version check.
            assertEquals(-2, bulk.execute(loaded.getDataSet(), batch).getUpdateCount());
        }
        // Both rows got qty 2 and ver 2, so the updates ran although the driver reported no
        // counts.
        assertEquals("[{qty=2, ver=2}, {qty=2, ver=2}]", dao.select("SELECT qty, ver FROM w_ord ORDER BY id").toString());
    }

    @Test
    void insertFromSubQueryWithAndWithoutFieldList() {
        DWDataSet dataSet = new DWDataSet();
        DWDataTable ord = dataSet.newTable("w_ord");
        row(ord, "name", "src", "qty", 4);
        row(ord, "name", "src", "qty", 5);
        row(dataSet.newTable("w_dflt"), "note", "from", "n", 1);
        dao.execute(dataSet);

        DWSubQueryInfo source = new DWSubQueryInfo("w_ord");
        source.setSelectFields("name", "qty");
        source.addEqualInfo("name", "src");
        DWSubQueryInfo allColumns = new DWSubQueryInfo("w_dflt");
        allColumns.setSelectFields("id", "note");
        DWDataSet copy = new DWDataSet();
        // Copies name and qty of both src rows into those w_ord columns, giving qty 4, 4, 5, 5.
        copy.newTable("w_ord").insert(source, "name", "qty");
        // Without a field list, the selected id and note fill w_dfy's columns in order.
        copy.newTable("w_dfy").insert(allColumns);
        dao.execute(copy);
        assertEquals(List.of(4, 4, 5, 5), column("SELECT qty FROM w_ord ORDER BY qty"));
        assertEquals(List.of("from"), column("SELECT note FROM w_dfy"));
    }

    @Test
    void deletingAReferencedMasterThrows13030UnlessCascadeDeletesDeepestFirst() {
        DWDataSet dataSet = new DWDataSet();
        // One order with lines a and b; line a has two sub-lines and line b has one.
        DWDataRow master = dataSet.newTable("w_ord").newRow(Map.of("$state", "C", "name", "m", "qty", 1, "w_line", List.of(
                Map.of("$state", "C", "item", "a", "w_sub", List.of(Map.of("$state", "C", "txt", "a1"), Map.of("$state", "C", "txt", "a2"))),
                Map.of("$state", "C", "item", "b", "w_sub", List.of(Map.of("$state", "C", "txt", "b1"))))));
        DWDataSetOperationOption insert = option();
        // Chained sources pass the order key to the lines and each line's key to its own
        // sub-lines.
        insert.getInsertOption().getAutoIncrementOption().addSource("w_ord", "id", "w_line", "ord_id");
        insert.getInsertOption().getAutoIncrementOption().addSource("w_line", "lid", "w_sub", "line_id");
        dao.execute(dataSet, insert);

        DWDataSet delete = new DWDataSet();
        // Deleting just the order while lines reference it fails with
        // DWDataDeleteConstraintException and code 13030.
        DWDataRow row = row(delete.newTable("w_ord"), "id", master.get("id"));
        row.setState("");
        row.delete();
        assertEquals("13030", assertThrows(DWDataDeleteConstraintException.class, () -> dao.execute(delete)).getErrorCode());

        DWDataSetOperationOption cascade = option();
        // Each cascade pair names master then detail; the counts 1, 2 and 3 show the order, both
        // lines and all three sub-lines were deleted.
        cascade.addCascadeDeleting("w_ord", "w_line");
        cascade.addCascadeDeleting("w_line", "w_sub");
        DWSQLExecutionResult result = dao.execute(delete, cascade);
        assertEquals(List.of(1, 2, 3), List.of(result.getTotalCountByTable("w_ord"), result.getTotalCountByTable("w_line"),
                result.getTotalCountByTable("w_sub")));
        // COUNT(*) comes back as Long, hence 0L.
        assertEquals(List.of(0L, 0L), List.of(column("SELECT COUNT(*) FROM w_line").get(0), column("SELECT COUNT(*) FROM w_sub").get(0)));
    }

    @Test
    void createsRunBeforeDeletesUnlessDeleteHighPriorityOrNotSortAction() {
        DWDataSet dataSet = new DWDataSet();
        row(dataSet.newTable("w_uq"), "code", "x");
        dao.execute(dataSet);

        // the new row takes the code of the deleted one
        DWDataSet replace = load("w_uq");
        DWDataTable uq = replace.getTable("w_uq");
        uq.getRow(0).delete();
        row(uq, "code", "x");
        // In the default order the insert runs before the delete, so the unique code x clashes.
        assertThrows(DWDataException.class, () -> dao.execute(replace));
        // deleteHighPriority deletes first, and one delete plus one insert make 2.
        DWSQLExecutionResult result = dao.execute(replace, option().setSqlOrderTypeOfExecution("deleteHighPriority"));
        assertEquals(2, result.getAllTablesCount());

        // the updated row, listed first, frees the code the new row takes
        DWDataSet rename = load("w_uq");
        rename.getTable("w_uq").getRow(0).set("code", "y");
        rename.getTable("w_uq").getRow(0).setState("U");
        row(rename.getTable("w_uq"), "code", "x");
        // The default order again puts the insert first and clashes; notSortAction runs rows as
        // listed, so the rename to y frees x first.
        assertThrows(DWDataException.class, () -> dao.execute(rename));
        dao.execute(rename, option().setSqlOrderTypeOfExecution("notSortAction"));
        assertEquals(List.of("x", "y"), column("SELECT code FROM w_uq ORDER BY code"));
    }

    @Test
    void afterExecuteRowsAreManagedAndAFailureNamesTableStateAndRowIndex() {
        DWDataSet dataSet = new DWDataSet();
        DWDataTable uq = dataSet.newTable("w_uq");
        row(uq, "code", "a");
        row(uq, "code", "b");
        dao.execute(dataSet);
        // After a is deleted, b shifts to index 0 and is updated.
        uq.getRow(0).delete();
        uq.getRow(0).set("name", "n");
        uq.getRow(0).setState("U");
        DWDataRow created = row(uq, "code", "c");
        // It has the same code c as created, so this insert breaks the unique key.
        DWDataRow duplicate = row(uq, "code", "c");

        // The failure surfaces as 13029. Index 1 matches the duplicate's place among the rows in
        // state C, not its position 2 in the table. Rows written before it are settled: created is
        // back to the empty state while the duplicate keeps C.
        DWDataException e = assertThrows(DWDataException.class, () -> dao.execute(dataSet));
        assertEquals("13029", e.getErrorCode());
        assertTrue(e.getMessage().startsWith("In DWDataSet. The DWDataTableName : w_uq ->  DWDataRowState : C -> DWDataRowIndex : 1 is error."), e.getMessage());
        assertEquals("", created.getState());
        assertEquals("C", duplicate.getState());

        // With a new code, the rerun writes only what is left, every state returns to empty, and
        // no removed rows remain.
        duplicate.set("code", "d");
        dao.execute(dataSet);
        List<String> states = new ArrayList<>();
        uq.getRows().forEach(r -> states.add(r.getState()));
        assertEquals(List.of("", "", ""), states);
        assertEquals(0, removedCount(uq));
        // a is gone, b is kept, and c and d are inserted.
        assertEquals(List.of("b", "c", "d"), column("SELECT code FROM w_uq ORDER BY code"));
    }
}
