package com.drarenor.app.dao.generic;

import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPaginationQueryBeanResult;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.basic.DWBasicDao;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.IDWSQLOptions;

import java.util.List;

import org.apache.commons.dbutils.RowProcessor;

/**
 * 通用数据层接口
 */
public interface DWGenericDao extends DWBasicDao {

	/**
	 * 查询
	 * @param clazz 绑定Bean Class Type
	 * @param sql SQL
	 * @param params 参数
	 * @param <T> Bean Class Type
	 * @return List<Bean Class Type>
	 */
	<T> List<T> select(Class<T> clazz, String sql, Object ... params);

	/**
	 * 查询
	 * @param operationOption 操作参数
	 * @param clazz 绑定Bean Class Type
	 * @param sql SQL
	 * @param params 参数
	 * @param <T> Bean Class Type
	 * @return List<Bean Class Type>
	 */
	<T> List<T> select(IDWSQLOptions operationOption, Class<T> clazz, String sql, Object ... params);

	/**
	 * 查询
	 * @param clazz 绑定Bean Class Type
	 * @param rowProcessor 自定义RowProcessor
	 * @param sql SQL
	 * @param params 参数
	 * @param <T> Bean Class Type
	 * @return List<Bean Class Type>
	 */
	<T> List<T> select(Class<T> clazz, RowProcessor rowProcessor, String sql, Object ... params);

	/**
	 * 查询
	 * @param operationOption 操作参数
	 * @param clazz 绑定Bean Class Type
	 * @param rowProcessor 自定义RowProcessor
	 * @param sql SQL
	 * @param params 参数
	 * @param <T> Bean Class Type
	 * @return List<Bean Class Type>
	 */
	<T> List<T> select(IDWSQLOptions operationOption, Class<T> clazz, RowProcessor rowProcessor, String sql, Object ... params);

	/**
	 * 查询
	 * @param clazz 绑定Bean Class Type
	 * @param queryInfo 查询条件参数
	 * @param <T> Bean Class Type
	 * @return List<Bean Class Type>
	 */
	 <T> List<T> select(Class<T> clazz, DWQueryInfo queryInfo);

	/**
	 * 查询
	 * @param clazz 绑定Bean Class Type
	 * @param queryInfo 查询条件参数
	 * @param operationOption 数据集操作选项 {@link com.drarenor.app.data.DWDataSetOperationOption}
	 * @param <T> Bean Class Type
	 * @return List<Bean Class Type>
	 */
	 <T> List<T> select(Class<T> clazz, DWQueryInfo queryInfo, DWDataSetOperationOption operationOption);

	/**
	 * 查询
	 * @param clazz 绑定Bean Class Type
	 * @param queryInfo 查询条件参数
	 * @param <T> Bean Class Type
	 * @return T 查询结果
	 * @throws DWDataException "There are more than one row in result list!"
	 */
	 <T> T selectOne(Class<T> clazz, DWQueryInfo queryInfo);

	/**
	 * 查询
	 * @param clazz 绑定Bean Class Type
	 * @param queryInfo 查询条件参数
	 * @param operationOption 数据集操作选项 {@link com.drarenor.app.data.DWDataSetOperationOption}
	 * @param <T> Bean Class Type
	 * @return T 查询结果
	 * @throws DWDataException 13015 "There are more than one row in result list!"
	 */
	 <T> T selectOne(Class<T> clazz, DWQueryInfo queryInfo, DWDataSetOperationOption operationOption);

	/**
	 * 查询条件分页
	 * @param clazz 绑定Bean Class Type
	 * @param queryInfo 查询条件参数
	 * @param <T> Bean Class Type
	 * @return {@link com.drarenor.app.dao.DWPaginationQueryBeanResult}
	 */
	 <T> DWPaginationQueryBeanResult<T> selectWithPage(Class<T> clazz, DWPagableQueryInfo queryInfo);

	/**
	 * 查询条件分页
	 * @param clazz 绑定Bean Class Type
	 * @param queryInfo 查询条件参数
	 * @param operationOption 数据集操作选项 {@link com.drarenor.app.data.DWDataSetOperationOption}
	 * @param <T> Bean Class Type
	 * @return {@link com.drarenor.app.dao.DWPaginationQueryBeanResult}
	 */
	 <T> DWPaginationQueryBeanResult<T> selectWithPage(Class<T> clazz, DWPagableQueryInfo queryInfo, DWDataSetOperationOption operationOption);

}
