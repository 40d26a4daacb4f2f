/*
 * Declares the conversions of query objects, conditions, exists clauses, single fields, data sets,
 * rows and raw SQL into SQL text with its parameters. Most conversions come with the
 * DWDataSetOperationOption either first or last, and many also have a form without any option.
 * Rows and data sets yield row statement holders rather than a single DWSqlInfo.
 */
package com.drarenor.app.dao.dialect;

import com.drarenor.app.dao.DWDataRowSqlInfo;
import com.drarenor.app.dao.DWDataSetSqlInfo;
import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryExists;
import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.IDWSQLOptions;

/**
 * Turns query, condition, exists, field, data set and row objects into SQL plus its parameters.
 */
public interface DWSQLDialect {

	/**
	 * Counts the rows a page query matches; DWPaginationQueryBaseResult turns such a count and a
	 * page size into a page count, so 7 rows at size 3 give (7 + 3 - 1) / 3 = 3 pages.
	 */
	DWSqlInfo parseCount(DWPagableQueryInfo queryInfo);

	DWSqlInfo parseCount(DWDataSetOperationOption option, DWPagableQueryInfo pagableQueryInfo, String sql);

	DWSqlInfo parse(DWQueryInfo queryInfo);

	DWSqlInfo parse(DWQueryInfo queryInfo, String sql);

	DWSqlInfo parse(DWDataSetOperationOption option, DWQueryInfo queryInfo, String sql);

	/**
	 * Paging is up to the dialect: DWMySQLDialect appends LIMIT with the offset (pageNumber - 1) *
	 * pageSize, so page 3 of size 10 starts at offset 20.
	 */
	DWSqlInfo parse(DWPagableQueryInfo pagableQueryInfo);

	DWSqlInfo parse(DWPagableQueryInfo pagableQueryInfo, String sql);

	DWSqlInfo parse(DWDataSetOperationOption option, DWPagableQueryInfo pagableQueryInfo, String sql);

	DWSqlInfo parse(DWQueryCondition condition);

	DWSqlInfo parse(DWQueryCondition condition, DWDataSetOperationOption option);

	DWSqlInfo parse(DWDataSetOperationOption option, DWQueryCondition condition);

	DWSqlInfo parse(DWQueryExists existsInfo);

	DWSqlInfo parse(DWQueryExists existsInfo, DWDataSetOperationOption option);

	DWSqlInfo parse(DWDataSetOperationOption option, DWQueryExists existsInfo);

	DWSqlInfo parse(DWQueryField fieldInfo);

	DWSqlInfo parse(DWQueryField fieldInfo, DWDataSetOperationOption option);

	DWSqlInfo parse(DWDataSetOperationOption option, DWQueryField fieldInfo);

	/**
	 * Returns a list of row statements instead of one DWSqlInfo, since each changed row gets its
	 * own statement.
	 */
	DWDataSetSqlInfo parse(DWDataSet dataset, DWDataSetOperationOption option);

	DWDataSetSqlInfo parse(DWDataSetOperationOption option, DWDataSet dataset);

	DWDataRowSqlInfo parse(DWDataRow row, DWDataSetOperationOption option);

	DWDataRowSqlInfo parse(DWDataSetOperationOption option, DWDataRow row);

	/**
	 * Deletes the rows of the named table that match the condition, with no row objects involved.
	 */
	DWSqlInfo parseDeleteSql(String tableName, DWQueryCondition condition);

	DWSqlInfo parseDeleteSql(DWDataSetOperationOption option, String tableName, DWQueryCondition condition);

	DWSqlInfo parse(String sql, Object... params);

	DWSqlInfo parse(IDWSQLOptions option, String sql, Object... params);
}
