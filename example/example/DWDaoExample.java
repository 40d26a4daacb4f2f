/*
 * Puts the database settings into a Spring annotation context as a property source, registers two
 * configurations and hands the default DAO bean to run. run recreates two tables joined by a
 * foreign key, then drives each step through that one DAO in an order the steps rely on. The order
 * key generated by the write feeds the reads, the read data set is reused for the update, and the
 * order row is selected again for the delete.
 */
package example;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import com.drarenor.app.DWTestDatabase;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.dao.datasource.DWDataSourceConstants;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowState;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.module.spring.DWDaoConfiguration;
import com.obnenia.component.dao.stub.HostStubConfiguration;

/**
 * Starts the library with the host stand-in against the local MariaDB, writes a master with two
 * details, reads them back, updates one row and deletes the master with its details.
 */
public class DWDaoExample {

    public static void main(String[] args) {
        Map<String, Object> settings = new HashMap<>();
        settings.put("dbUrl", DWTestDatabase.URL);
        settings.put("dbUsername", DWTestDatabase.USERNAME);
        settings.put("dbPassword", DWTestDatabase.PASSWORD);
        settings.put("jdbcDriverClassName", "org.mariadb.jdbc.Driver");
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // Added before refresh, because refresh creates the beans and the environment must
            // already hold these settings by then.
            context.getEnvironment().getPropertySources().addLast(new MapPropertySource("example", settings));
            context.register(HostStubConfiguration.class, DWDaoConfiguration.class);
            context.refresh();
            run((DWDao) context.getBean(DWDataSourceConstants.PLANTFORM_DEFAULT_DAO_BEAN));
        }
    }

    private static void run(DWDao dao) {
        // The detail table is dropped first: its foreign key refers to ex_order, so dropping
        // ex_order while ex_order_item exists would fail.
        dao.update("DROP TABLE IF EXISTS ex_order_item");
        dao.update("DROP TABLE IF EXISTS ex_order");
        dao.update("CREATE TABLE ex_order (id BIGINT AUTO_INCREMENT PRIMARY KEY, customer VARCHAR(40) NOT NULL)");
        dao.update("CREATE TABLE ex_order_item (id BIGINT AUTO_INCREMENT PRIMARY KEY, order_id BIGINT NOT NULL,"
                + " product VARCHAR(40) NOT NULL, qty INT NOT NULL, FOREIGN KEY (order_id) REFERENCES ex_order (id))");

        DWDataSet dataSet = new DWDataSet();
        dataSet.newTable("ex_order").newRow().set("customer", "Alice");
        DWDataTable items = dataSet.newTable("ex_order_item");
        DWDataRow pen = items.newRow();
        pen.set("product", "pen");
        pen.set("qty", 2);
        DWDataRow ink = items.newRow();
        ink.set("product", "ink");
        ink.set("qty", 1);
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        // The item rows never set order_id, which the table declares NOT NULL; this entry names
        // ex_order as the source of ex_order_item.order_id.
        option.getInsertOption().getAutoIncrementOption().addSource("ex_order", "ex_order_item", "order_id");
        DWSQLExecutionResult written = dao.execute(dataSet, option);
        // One ex_order row is written, so its key list has one entry.
        Object orderId = written.getGeneratedKeys("ex_order").get(0);
        System.out.println("wrote: " + written.getAllTablesCount() + " rows, keys " + written.getGeneratedKeys());

        DWQueryInfo byOrder = new DWQueryInfo("ex_order_item");
        byOrder.addEqualInfo("order_id", orderId);
        // Ordering by id makes the row later taken as first the item with the lowest id.
        byOrder.addOrderBy("id");
        DWDataSet read = dao.select(byOrder);
        System.out.println("read: " + read.getSourceMap());

        DWPagableQueryInfo page = new DWPagableQueryInfo("ex_order_item");
        page.addOrderBy("id");
        // Page 2 of size 1 skips one row and returns the second item by id; DWMySQLDialect writes
        // this as offset (2 - 1) * 1 = 1 and count 1.
        page.setPageSize(1);
        page.setPageNumber(2);
        System.out.println("page 2 of size 1: " + dao.selectWithPage(page).getDataSet().getSourceMap());

        DWDataRow first = read.getTable("ex_order_item").getRow(0);
        first.set("qty", 5);
        // set leaves the state alone, and rows read back are managed, so without marking the row
        // for update, execute would not write the new qty.
        first.setState(DWDataRowState.UPDATE_OPERATION);
        System.out.println("updated: " + dao.execute(read).getUpdateCount() + " row, now "
                + dao.select("SELECT product, qty FROM ex_order_item WHERE id = ?", first.get("id")));

        DWQueryInfo orderQuery = new DWQueryInfo("ex_order");
        orderQuery.addEqualInfo("id", orderId);
        DWDataSet orders = dao.select(orderQuery);
        orders.getTable("ex_order").getRow(0).delete();
        DWDataSetOperationOption cascade = new DWDataSetOperationOption();
        // The foreign key stops the database from deleting an order its items still refer to; this
        // entry has the item rows deleted with it. Its table names also match the primary and
        // reference check in DWDeleteConstraint, which would otherwise raise 13030.
        cascade.addCascadeDeleting("ex_order", "ex_order_item");
        DWSQLExecutionResult deleted = dao.execute(orders, cascade);
        System.out.println("deleted: " + deleted.getAllTablesCount() + " rows, left "
                + dao.select("SELECT COUNT(*) AS n FROM ex_order_item"));
    }
}
