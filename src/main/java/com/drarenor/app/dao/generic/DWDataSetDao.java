package com.drarenor.app.dao.generic;

import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPaginationQueryResult;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;

/**
 * 数据集数据层接口
 */
public interface DWDataSetDao extends DWGenericDao {

    /**
     * 查询
     * @param queryInfo 查询条件参数
     * @param arithmeticSymbolName 四则运算符号处理器名称
     * @return {@link DWDataSet}
     */
    @Deprecated
    DWDataSet select(DWQueryInfo queryInfo, String arithmeticSymbolName);

    /**
     * 查询
     * @param queryInfo 查询条件参数
     * @param arithmeticSymbolName 四则运算符号处理器名称
     * @param operationOption {@link DWDataSetOperationOption} 数据集操作选项
     * @return {@link DWDataSet}
     */
    @Deprecated
    DWDataSet select(DWQueryInfo queryInfo, String arithmeticSymbolName, DWDataSetOperationOption operationOption);

    /**
     * 查询
     * @param queryInfo 查询条件参数
     * @return {@link DWDataSet}
     */
    DWDataSet select(DWQueryInfo queryInfo);

    /**
     * 查询
     * @param queryInfo 查询条件参数
     * @param operationOption {@link DWDataSetOperationOption} 数据集操作选项
     * @return {@link DWDataSet}
     */
    DWDataSet select(DWQueryInfo queryInfo, DWDataSetOperationOption operationOption);

    /**
     * 查询
     * @param queryInfo 查询条件参数
     * @param arithmeticSymbolName 四则运算符号处理器名称
     * @return {@link DWDataRow}
     */
    @Deprecated
    DWDataRow selectOne(DWQueryInfo queryInfo, String arithmeticSymbolName);

    /**
     * 查询
     * @param queryInfo 查询条件参数
     * @param arithmeticSymbolName 四则运算符号处理器名称
     * @param operationOption {@link DWDataSetOperationOption} 数据集操作选项
     * @return {@link DWDataRow}
     */
    @Deprecated
    DWDataRow selectOne(DWQueryInfo queryInfo, String arithmeticSymbolName, DWDataSetOperationOption operationOption);

    /**
     * 查询
     * @param queryInfo 查询条件参数
     * @return {@link DWDataRow}
     */
    DWDataRow selectOne(DWQueryInfo queryInfo);

    /**
     * 查询
     * @param queryInfo 查询条件参数
     * @param operationOption {@link DWDataSetOperationOption} 数据集操作选项
     * @return {@link DWDataRow}
     */
    DWDataRow selectOne(DWQueryInfo queryInfo, DWDataSetOperationOption operationOption);

    /**
     * 分页查询
     * @param pagableQueryInfo 分页查询条件参数
     * @param arithmeticSymbolName 四则运算符号处理器名称
     * @return {@link DWPaginationQueryResult}
     */
    @Deprecated
    DWPaginationQueryResult selectWithPage(DWPagableQueryInfo pagableQueryInfo, String arithmeticSymbolName);

    /**
     * 分页查询
     * @param pagableQueryInfo 分页查询条件参数
     * @param arithmeticSymbolName 四则运算符号处理器名称
     * @param operationOption {@link DWDataSetOperationOption} 数据集操作选项
     * @return {@link DWPaginationQueryResult}
     */
    @Deprecated
    DWPaginationQueryResult selectWithPage(DWPagableQueryInfo pagableQueryInfo, String arithmeticSymbolName, DWDataSetOperationOption operationOption);

    /**
     * 分页查询
     * @param pagableQueryInfo 分页查询条件参数
     * @return {@link DWPaginationQueryResult}
     */
    DWPaginationQueryResult selectWithPage(DWPagableQueryInfo pagableQueryInfo);


    /**
     * 分页查询
     * @param pagableQueryInfo 分页查询条件参数
     * @param operationOption {@link DWDataSetOperationOption} 数据集操作选项
     * @return {@link DWPaginationQueryResult}
     */
    DWPaginationQueryResult selectWithPage(DWPagableQueryInfo pagableQueryInfo, DWDataSetOperationOption operationOption);

    /**
     * 执行SQL
     * @param dataSet
     * @return {@link DWSQLExecutionResult}
     */
    DWSQLExecutionResult execute(DWDataSet dataSet);

    /**
     * 执行SQL
     * @param dataSet
     * @param operationOption {@link DWDataSetOperationOption} 数据集操作选项
     * @return {@link DWSQLExecutionResult}
     */
    DWSQLExecutionResult execute(DWDataSet dataSet, DWDataSetOperationOption operationOption);

}
