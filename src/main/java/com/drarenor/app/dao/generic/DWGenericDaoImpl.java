/*
 * Runs bean-mapped queries through the QueryRunner handed to the parent class. Each public
 * overload fills in defaults, a fresh row processor and a default operation option, and then takes
 * one of two paths. The raw-SQL path disables management fields and has the dialect parse SQL text
 * with parameters. The query-info path has the dialect parse a query object. Both end in
 * innerQuery with a dbutils result handler. selectOne builds on the query-info select and rejects
 * more than one row. selectWithPage runs a count query and then a page query that share one option
 * instance.
 */
package com.drarenor.app.dao.generic;

import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPaginationQueryBeanResult;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.basic.DWBasicDaoImpl;
import com.drarenor.app.dao.basic.DWDataSetOperationOptionBuilder;
import com.drarenor.app.dao.processor.DWBeanProcessor;
import com.drarenor.app.dao.processor.DWGenerousBeanProcessor;
import com.drarenor.app.dao.properties.DWDaoDataSourceProperties;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.RowProcessor;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;

/**
 * 提供各种查询功能
 */
public class DWGenericDaoImpl extends DWBasicDaoImpl implements DWGenericDao {

    /**
     * 标识是否启用MapUnderScoreToCamelCase
     */
    private boolean mapUnderscoreToCamelCase = true;

    /**
     * 构造函数
     * @param queryRunner {@link QueryRunner}
     */
    public DWGenericDaoImpl(QueryRunner queryRunner) {
        super(queryRunner);
    }

    @Override
    public <T> List<T> select(Class<T> clazz, String sql, Object ... params) {
        // The processor is built from the current flags at call time, not cached.
        RowProcessor rowProcessor = getRowProcessor();
        return select(clazz, rowProcessor, sql, params);
    }

    @Override
    public <T> List<T> select(Class<T> clazz, RowProcessor rowProcessor, String sql, Object ... params) {
        // A null option here is replaced with the default inside the four-argument overload.
        return select(null, clazz, rowProcessor, sql, params);
    }

    @Override
    public <T> List<T> select(IDWSQLOptions operationOption, Class<T> clazz, String sql, Object ... params) {
        RowProcessor rowProcessor = getRowProcessor();
        return select(operationOption, clazz, rowProcessor, sql, params);
    }

    @Override
    public <T> List<T> select(IDWSQLOptions operationOption, Class<T> clazz, RowProcessor rowProcessor, String sql, Object ... params) {

        //处理operationOption
        if (operationOption == null){
            operationOption = DWDataSetOperationOptionBuilder.createDefaultOption();
        }
        //disable 管理栏位的处理
        operationOption = DWDataSetOperationOptionBuilder.disabledManagementFields(operationOption);

        // The dialect combines the option, the SQL text and the parameters into the executable SQL
        // description.
        DWSqlInfo sqlInfo = getDialect().parse(operationOption, sql , params);
        BeanListHandler<T> beanListHandler = new BeanListHandler<>(clazz, rowProcessor);
        return innerQuery(sqlInfo, beanListHandler, operationOption);
    }

    @Override
    public <T> List<T> select(Class<T> clazz, DWQueryInfo queryInfo) {
        return select(clazz, queryInfo, null);
    }

    @Override
    public <T> List<T> select(Class<T> clazz, DWQueryInfo queryInfo, DWDataSetOperationOption operationOption) {
        BeanListHandler<T> beanListHandler = new BeanListHandler<>(clazz, this.getRowProcessor());
        // No arithmetic symbol processor name is supplied on this path.
        return select(queryInfo, null, operationOption, beanListHandler);
    }

    /**
     * Shared query-info path: it defaults a null option but, unlike the raw-SQL path, leaves
     * management fields as configured. It returns whatever the supplied handler produces.
     */
    protected <T> T select(DWQueryInfo queryInfo, String symbolProcessorName, DWDataSetOperationOption operationOption, ResultSetHandler<T> resultSetHandler) {
        if (operationOption == null){
            operationOption = DWDataSetOperationOptionBuilder.createDefaultOption();
        }
        DWSqlInfo sqlInfo = getDialect().parse(operationOption , queryInfo, symbolProcessorName);
        return innerQuery(sqlInfo, resultSetHandler, operationOption);
    }

    @Override
    public <T> T selectOne(Class<T> clazz, DWQueryInfo queryInfo) {
        return selectOne(clazz, queryInfo, null);
    }

    @Override
    public <T> T selectOne(Class<T> clazz, DWQueryInfo queryInfo, DWDataSetOperationOption operationOption) {
        // The whole list is fetched first; zero rows yields null, one row yields that bean, and
        // two or more throw error 13015.
        List<T> result = select(clazz, queryInfo, operationOption);
        if (result.size() > 1) {
            throw new DWDataException("13015", "There are more than one row in result list!");
        }
        if (result.size() == 0) {
            return null;
        }
        return  result.get(0);
    }

    @Override
    public <T> DWPaginationQueryBeanResult<T> selectWithPage(Class<T> clazz, DWPagableQueryInfo pagableQueryInfo) {
        return selectWithPage(clazz, pagableQueryInfo, null);
    }

    @Override
    public <T> DWPaginationQueryBeanResult<T> selectWithPage(Class<T> clazz, DWPagableQueryInfo pagableQueryInfo, DWDataSetOperationOption operationOption) {

        // Defaulting here means the count query and the page query use the same option instance.
        if (operationOption == null){
            operationOption = DWDataSetOperationOptionBuilder.createDefaultOption();
        }

        // The total comes from a separate count query that the dialect derives from the same
        // pageable query info.
        int totalCount = selectTotalCount(pagableQueryInfo, null, operationOption);

        BeanListHandler<T> beanListHandler = new BeanListHandler<>(clazz, this.getRowProcessor());
        List<T> data = selectWithPage(pagableQueryInfo, null, operationOption, beanListHandler);
        // The result is sized by page size and total count, then given the current page number
        // along with that page's rows.
        DWPaginationQueryBeanResult result = new DWPaginationQueryBeanResult<>(pagableQueryInfo.getPageSize(), totalCount);
        result.setCurrentPage(pagableQueryInfo.getPageNumber(), data);

        return result;
    }

    /**
     * Reads the first cell of the first row of the count result and parses its string form as an
     * int; for example, a cell holding 42L gives 42.
     */
    protected int selectTotalCount(DWPagableQueryInfo queryInfo, String arithmeticSymbolName, DWDataSetOperationOption operationOption){

        int totalCount = 0;
        List<Map<String, Object>> countResult = new ArrayList<>();
        DWSqlInfo countSqlInfo = getDialect().parseCount(operationOption, queryInfo, arithmeticSymbolName);

        //执行Count SQL
        countResult = innerQuery(countSqlInfo, new MapListHandler(), operationOption);

        if(null!=countResult && null!=countResult.get(0)) {
            Map<String, Object> countRow = countResult.get(0);
            // Only the first entry the row map iterates is read, so the count must be the row's
            // first or only column.
            Map.Entry<String, Object> countCell = countRow.entrySet().iterator().next();
            totalCount = Integer.parseInt(countCell.getValue().toString());
        }
        return totalCount;
    }

    protected <T> T selectWithPage(DWPagableQueryInfo queryInfo, String arithmeticSymbolName, DWDataSetOperationOption operationOption, ResultSetHandler<T> beanListHandler) {
        // Unlike the query-info select, this does not default a null option, so callers pass one
        // already filled in.
        DWSqlInfo sqlInfo = getDialect().parse(operationOption , queryInfo, arithmeticSymbolName);
        return innerQuery(sqlInfo, beanListHandler, operationOption);
    }

    /**
     * Setting true cannot enable camel-case mapping alone, because the Spring property must also
     * be true; setting false always disables it.
     */
    public void setMapUnderscoreToCamelCase(boolean mapUnderscoreToCamelCase) {
        this.mapUnderscoreToCamelCase = mapUnderscoreToCamelCase;
    }

    /**
     * A fresh processor is built per call; camel-case mapping needs both this DAO's
     * mapUnderscoreToCamelCase and the setting read from the Spring bean each time.
     */
    private RowProcessor getRowProcessor(){
        if(mapUnderscoreToCamelCase && isMapUnderScoreToCamelCase()){
            return new BasicRowProcessor(new DWGenerousBeanProcessor());
        }
        return new BasicRowProcessor(new DWBeanProcessor());
    }

    /**
     * 获取dao配置的mapUnderScoreToCamelCase属性值
     * @return
     */
    private boolean isMapUnderScoreToCamelCase(){
        // The bean is looked up by name on every call, and the cast throws ClassCastException if
        // that bean is of another type.
        DWDaoDataSourceProperties daoDataSourceProperties = (DWDaoDataSourceProperties) SpringContextUtils.getBean("dw-datasource-properties");
        return daoDataSourceProperties.isDwDaoUnderScoreToCamelCase();
    }
}
