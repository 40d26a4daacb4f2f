/*
 * Turns a JDBC result set into a table held in a new data set. It takes the table name from the
 * query info, or from the result set metadata when there is none. Each row is converted to a map
 * by the row processor and added as a table row. Afterwards it attaches customized-field columns
 * that are read from metadata by that table name. The query info given to the constructor may be
 * null.
 */
package com.drarenor.app.dao.generic;

import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.metadata.exceptions.DWMetadataNotFoundException;
import com.drarenor.app.sql.CustomizeFieldUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.ResultSetHandler;

public class DWDataTableHandler implements ResultSetHandler<DWDataTable>{

	/**
	 * Row processor
	 */
	private final DWRowProcessor convert=new DWRowProcessor();
	private DWQueryInfo queryInfo;

	public DWDataTableHandler(DWQueryInfo queryInfo){
		this.queryInfo = queryInfo;
	}

	/**
	 * Processes the ResultSet into an DWDataTable
	 * @param rs ResultSet to process
	 * @return An DWDataTable, never <code>null</code>.
	 * @throws SQLException if a database access error occurs
	 */
	@Override
	public DWDataTable handle(ResultSet rs) throws SQLException {
		DWDataTable dataTable = null;

		String tableName = null;
		if (queryInfo != null){
			tableName = queryInfo.getTableName();
		}
		// Without a given name, the table names of all columns go into a hash set and whichever
		// one the set yields first is used; a result with no columns makes iterator().next() throw
		// NoSuchElementException.
		if (tableName == null || tableName.isEmpty()){
			int columnCount = rs.getMetaData().getColumnCount();
			Set<String> tableNames = new HashSet<>();
			for (int i = 1; i <= columnCount; i++) {
				tableNames.add(rs.getMetaData().getTableName(i));
			}
			tableName = tableNames.iterator().next();
		}

		DWDataSet dataset = new DWDataSet();
		dataTable = dataset.newTable(tableName);
		while (rs.next()) {
			handleRow(dataTable,rs);
		}

		handleCustFields(dataTable);
		return dataTable;
	}

	public void handleRow(DWDataTable dataTable,ResultSet rs) throws SQLException{
		if (queryInfo != null){
			// The select fields are pushed into the processor again before every row's conversion.
			convert.setSelectFields(queryInfo.getSelectFields());
		}
		Map<String,Object> orgData = convert.toMap(rs);
		dataTable.newRow(orgData);
	}

	private void handleCustFields(DWDataTable dataTable){
		Map<String, Object> custColumns = null;
		try {
			// A missing-metadata exception leaves custColumns null, and that null is still passed
			// to setCustColumns.
			custColumns = CustomizeFieldUtil.getCustFieldsFromMetadata(dataTable.getName());
		}catch (DWMetadataNotFoundException e){
			// no metadata: table has no customized fields
		}
		dataTable.setCustColumns(custColumns);
	}
}
