package com.drarenor.app.dao.generic;

import com.drarenor.app.data.DWRowHashMap;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.BasicRowProcessor;

/**
 * Maps the current row to a DWRowHashMap keyed by column label, in column order. A label that
 * matches a select field ignoring case takes the field's spelling.
 */
public class DWRowProcessor extends BasicRowProcessor {

	private List<String> selectFields;

	/**
	 * @param selectFields the query's select fields, may be null
	 */
	public void setSelectFields(List<String> selectFields) {
		this.selectFields = selectFields;
	}

	@Override
	public Map<String, Object> toMap(ResultSet rs) throws SQLException {
		DWRowHashMap result = new DWRowHashMap();
		ResultSetMetaData rsmd = rs.getMetaData();
		int cols = rsmd.getColumnCount();

		for (int i = 1; i <= cols; i++) {
			String columnName = rsmd.getColumnLabel(i);
			// The label is the column's alias; when it comes back empty, the column name is used
			// instead.
			if (null == columnName || 0 == columnName.length()) {
				columnName = rsmd.getColumnName(i);
			}
			// Keys keep the label's case unless a select field matches. With field "orderId",
			// label ORDERID becomes orderId.
			result.put(this.toSelectFieldName(columnName), rs.getObject(i));
		}

		return result;
	}

	private String toSelectFieldName(String columnName) {
		if (this.selectFields != null) {
			for (String field : this.selectFields) {
				// The first field that matches ignoring case wins, so list order decides between
				// fields that differ only in case.
				if (columnName.equalsIgnoreCase(field)) {
					return field;
				}
			}
		}
		return columnName;
	}
}
