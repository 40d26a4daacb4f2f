/*
 * Runs the DAO's DWDataSet-returning selects against an order table and its item table: plain
 * query-info selects, single-row selects, paged selects, and cascade selects that put item rows
 * under each order row. Both tables are built and filled once in createTables and shared by every
 * test. The tests only read, so their results do not depend on run order.
 */
package com.drarenor.app.dao.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPaginationQueryResult;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.basic.DWDataSetOperationOptionBuilder;
import com.drarenor.app.data.DWCascadeQueryInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowInfoUtils;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.exceptions.DWDataException;

class DWDataSetDaoImplTest {

    /**
     * Set once in createTables and read by every test.
     */
    private static DWDao dao;

    @BeforeAll
    static void createTables() {
        dao = DWTestContext.dao();
        // Items go first because their foreign key references q_order, which could not be dropped
        // while items still point at it.
        dao.update("DROP TABLE IF EXISTS q_order_item");
        dao.update("DROP TABLE IF EXISTS q_order");
        dao.update("CREATE TABLE q_order (id INT PRIMARY KEY, customer VARCHAR(20))");
        dao.update("CREATE TABLE q_order_item (id INT PRIMARY KEY, order_id INT, product VARCHAR(20), qty INT,"
                + " FOREIGN KEY (order_id) REFERENCES q_order (id))");
        dao.update("INSERT INTO q_order VALUES (1, 'ann'), (2, 'bob'), (3, 'cid')");
        // Order 1 has three items with qty 1, 2 and 3, order 2 has one with qty 5, and order 3 has
        // none, which gives the cascade tests a many, a one and an empty case.
        dao.update("INSERT INTO q_order_item VALUES (11, 1, 'pen', 1), (12, 1, 'ink', 2), (13, 1, 'pad', 3), (21, 2, 'cup', 5)");
    }

    /**
     * The list keeps the table's row order, so assertions on it also check the ORDER BY of the
     * query.
     */
    private static List<Object> column(DWDataSet dataSet, String table, String field) {
        return dataSet.getTable(table).getRows().stream().map(row -> row.get(field)).toList();
    }

    @Test
    void queryInfoGivesDataSetOneRowAndPage() {
        assertEquals(List.of("ann", "bob", "cid"), column(dao.select(new DWQueryInfo("q_order").addOrderBy("id")), "q_order", "customer"));

        DWDataRow row = dao.selectOne(new DWQueryInfo("q_order").addEqualInfo("id", 2));
        assertEquals("bob", row.get("customer"));
        // A query that matches no row gives null rather than an exception.
        assertNull(dao.selectOne(new DWQueryInfo("q_order").addEqualInfo("id", 9)));
        // An unfiltered query matches three rows, and more than one match fails with error code
        // 13015.
        DWDataException e = assertThrows(DWDataException.class, () -> dao.selectOne(new DWQueryInfo("q_order")));
        assertEquals("13015", e.getErrorCode());

        DWPagableQueryInfo page = new DWPagableQueryInfo("q_order");
        page.addOrderBy("id", false);
        page.setPageSize(2);
        page.setPageNumber(2);
        DWPaginationQueryResult result = dao.selectWithPage(page);
        // Ordered by id descending in pages of 2, page 1 holds ids 3 and 2 and page 2 holds id 1,
        // so three rows give two pages; the row count comes back as a long.
        assertEquals(List.of(3L, 2, 2), List.of(result.getRowCount(), result.getPageCount(), result.getCurrentPage()));
        assertEquals(List.of("ann"), column(result.getDataSet(), "q_order", "customer"));
        // select with a pagable query info gives that page alone
        assertEquals(List.of("ann"), column(dao.select(page), "q_order", "customer"));
    }

    @Test
    void cascadeSelectPutsDetailRowsUnderEachMasterRow() {
        DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
        // The returned cascade query is applied to q_order_item for each q_order row; the rows are
        // matched through the order_id foreign key.
        DWCascadeQueryInfo cascade = option.addCascadeQuery("q_order", "q_order_item");
        // The qty > 1 filter drops pen, and descending id puts pad (13) before ink (12); only id
        // and product are selected, which is why qty reads null below.
        cascade.getQueryInfo().addFieldInfo("qty", DWQueryValueOperator.GreaterThan, 1).addOrderBy("id", false).addSelectField("id", "product");
        DWDataSet orders = dao.select(new DWQueryInfo("q_order").addOrderBy("id"), option);

        List<DWDataRow> rows = orders.getTable("q_order").getRows().stream().toList();
        assertEquals(List.of("pad", "ink"), column((DWDataSet) rows.get(0).get("q_order_item"), "q_order_item", "product"));
        assertEquals(List.of("cup"), column((DWDataSet) rows.get(1).get("q_order_item"), "q_order_item", "product"));
        // An order with no items still carries a data set, just an empty one.
        assertEquals(List.of(), column((DWDataSet) rows.get(2).get("q_order_item"), "q_order_item", "product"));
        assertNull(((DWDataSet) rows.get(1).get("q_order_item")).getTable("q_order_item").getRow(0).get("qty"));
    }

    @Test
    void pagedCascadeSelectReadsOnePageOfDetailsWithPageInfoAndMaxSeq() {
        DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
        // No table name is given; the cascade supplies q_order_item.
        DWPagableQueryInfo page = new DWPagableQueryInfo();
        page.setPageSize(2);
        page.addOrderBy("qty");
        // No page number is set, and the assertions below show page 1 being read.
        option.addCascadeQuery("q_order", "q_order_item").setQueryInfo(page);
        // Max seq is worked out over the qty field of each order's items.
        option.setCalculateMaxSeqEnabled(true);
        option.setCalculateMaxSeqFieldName("qty");
        List<DWDataRow> rows = dao.select(new DWQueryInfo("q_order").addOrderBy("id"), option).getTable("q_order").getRows().stream().toList();

        assertEquals(List.of("pen", "ink"), column((DWDataSet) rows.get(0).get("q_order_item"), "q_order_item", "product"));
        Map<String, Object> info = DWDataRowInfoUtils.getChildInfo(rows.get(0), "q_order_item");
        // Order 1 has three items, so with page size 2 there are 2 pages; maxSeq is 3, the largest
        // qty of all three items, although the page holds only the qty 1 and 2 rows.
        assertEquals(List.of(3L, 2, 2, 1, 3L), List.of(info.get("rowCount"), info.get("pageSize"), info.get("pageCount"), info.get("currentPage"), info.get("maxSeq")));
        assertEquals(List.of(), column((DWDataSet) rows.get(2).get("q_order_item"), "q_order_item", "product"));
        // The child info is still filled for an order without items, with a row count of 0.
        assertEquals(0L, DWDataRowInfoUtils.getChildInfo(rows.get(2), "q_order_item").get("rowCount"));
    }
}
