package com.drarenor.app.dao.dialect;

import com.drarenor.app.sql.CustomizeFieldUtil;

import java.util.List;

/**
 * MySQL dialect: paging with LIMIT and customized fields through MySQL's JSON functions.
 */
public class DWMySQLDialect extends DWCommonSQLDialect {

	/**
	 * Appends " LIMIT ?, ?" with the offset of the 1-based page and the page size as parameters.
	 */
	@Override
	protected void attachPageSQLInfo(StringBuilder statement, List<Object> parameters, int pageSize, int pageNumber) {
		statement.append(" LIMIT ?, ?");
		// Offset for the 1-based page: page 3 of size 20 gives LIMIT 40, 20, and page 1 gives
		// offset 0. The product is int arithmetic.
		parameters.add((pageNumber - 1) * pageSize);
		parameters.add(pageSize);
	}

	@Override
	protected String custFieldSqlForEqual(String fieldName) {
		return CustomizeFieldUtil.convertToSelectConditionColumn(fieldName);
	}

	@Override
	protected String custFieldSqlForIn(String fieldName, Object values) {
		return CustomizeFieldUtil.convertToSelectInConditionColumn(fieldName, values);
	}
}
