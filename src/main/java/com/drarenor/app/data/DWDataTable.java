/*
 * Represents one named table of a DWDataSet with its rows, lazily loaded columns and custom column
 * settings. Its DWDataTableCollection owner is transient and assigned by the collection, and
 * renames pass through that owner so the collection's name keys stay in step. Rows come from the
 * row collection, and the delete, update and insert helpers add special rows that carry a batch
 * condition or a sub-query source instead of plain field data.
 */
package com.drarenor.app.data;

import com.drarenor.app.dao.DWBatchCondition;
import com.drarenor.app.dao.DWSubQueryInfo;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.DWMetadataRepository;
import com.drarenor.app.metadata.exceptions.DWMetadataException;
import com.drarenor.app.metadata.exceptions.DWMetadataNotFoundException;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;

/**
 * 在 Dataset 中的一个 Table 结构。
 */
public class DWDataTable implements Serializable {
	/**
	 * 未指定名称时使用的默认表名
	 */
	public static final String NAME_UNASSIGNED = "$unassigned";
	
	private String name;
	
	private transient DWDataTableCollection owner;
	
	private DWDataColumnCollection columns;
	
	/**
	 * Created with the table so getRows and newRow never see null; getRows re-links its owner on
	 * every access.
	 */
	private DWDataRowCollection rows = new DWDataRowCollection(this);
	
	private Map<String, Object> custColumns;
	
	public DWDataTable() { }
	
	public DWDataTable(String name) {
		this.name = name;
	}

	private void initDataColumns() {
		// The collection is assigned before the metadata lookup, so a table with no registered
		// metadata keeps an empty column collection and getColumns does not retry the lookup.
		columns = new DWDataColumnCollection(this);
		
		try {
			//TODO: 加载字段元数据，需要有个数据缓冲机制
			DWRdbmsMetadata metadata = DWMetadataContainer.get(name, DWRdbmsMetadata.class);
			List<String> fieldNames = metadata.getFields().stream().map(f->f.getName()).collect(Collectors.toList()); 
			columns.add(fieldNames.stream().toArray(String[]::new));
		} catch (DWMetadataNotFoundException e) { }
	}
	
	/**
	 * Set the name of the table.
	 * @param newName The new name of the table.
	 */
	public void setName(String newName) {
		// The owner validates the new name and re-keys its map while getName still returns the old
		// name, so the field may change only after this call; an empty or duplicate name throws
		// before anything changes.
		if(owner != null) {
			owner.onTableRename(this, newName);
		}
		
		this.name = newName;
	}
	
	/**
	 * Returns the name of the table.
	 * @return The name of the table.
	 */
	public String getName() {
		// The fallback is stored, so an unnamed table is added to a collection under
		// NAME_UNASSIGNED and a second unnamed table in the same collection is rejected as a
		// duplicate.
		if (name == null || name.isEmpty()) {
			name = NAME_UNASSIGNED;
		}

		return name;
	}
	
	protected void setOwner(DWDataTableCollection owner) {
		this.owner = owner;
	}
	
	protected DWDataTableCollection getOwner() {
		return owner;
	}
	
	public DWDataSet getDataSet() {
		// Needs the table to sit in a collection that has an owning dataset; a table detached by
		// remove has a null owner and throws NullPointerException here.
		return getOwner().getOwner();
	}
	
	public DWDataRowCollection getRows() {
		rows.setOwner(this);
		return rows;
	}
	
	/**
	 * 根据index脚本取指定行，index从0开始
	 * @param index 行序号
	 * @return 行对象
	 */
	public DWDataRow getRow(int index) {
		return this.getRows().get(index);
	}
	
	public DWDataColumnCollection getColumns() {
		if (this.columns == null) {
			initDataColumns();
		}
		
		return this.columns;
	}
	
	/**
	 * 创建一个DWDataRow对象，并将其添加到Rows集合中。
	 * @return 返回所创建的新对象。
	 */
	public DWDataRow newRow() {
		return this.rows.newRow();
	}
	
	/**
	 * 创建一个DWDataRow对象，并将其添加到Rows集合中。
	 * @return 返回所创建的新对象。
	 */
	public DWDataRow newRow(Map<String, Object> orgData) {
		// The row is added to the collection before being filled from orgData, so it belongs to
		// the table even if the import throws.
		DWDataRow row = this.rows.newRow();
		row.importOrgData(orgData);
		return row;
	}
	
	/**
	 * 创建一批DWDataRow对象，并将其添加到Rows集合中。
	 * @return 返回所创建的对象集合。
	 */
	public DWDataRow[] newRows(List<Map<String, Object>> orgDatas) {
		// Sized from the input list and filled in iteration order; an empty list yields an empty
		// array and adds no rows.
		DWDataRow[] rows = new DWDataRow[orgDatas.size()];
		int i = 0;
		for (Map<String, Object> orgData : orgDatas) {
			DWDataRow row = this.newRow(orgData);
			rows[i++] = row;
		}

		return rows;
	}

	/**
	 * 执行指定的SQL语句并返回查询结果
	 * @param statement SQL语句
	 * @return 返回查询结果行集合
	 * @throws DWMetadataException 当SQL执行失败时，抛出异常
	 */
	//TODO: 此处应加载字段元数据，不应该执行select取第一行，后续需优化
	@Deprecated
	private static List<Map<String, Object>> select(String statement, Object... params) throws DWMetadataException {
		QueryRunner queryRunner = (QueryRunner) SpringContextUtils.getBean(DWMetadataRepository.DW_QUERY_RUNNER_NAME);
		try {
			return queryRunner.query(statement, new MapListHandler(), params);
		} catch(Exception e) {
			throw new DWMetadataException("load failed!", e);
		}
	}
	
	public Map<String, Object> getCustColumns() {
		return custColumns;
	}

	public void setCustColumns(Map<String, Object> custColumns) {
		this.custColumns = custColumns;
	}
	
	public void delete(DWBatchCondition deleteCondition) {
		// Nothing is executed here: a new row carrying the batch condition is added to the table
		// and marked deleted, and the condition travels with that row.
		this.newRow().setCondition(deleteCondition).delete();
	}
	
	public DWDataRow update(DWBatchCondition updateCondition) {
		DWDataRow updateRow = this.newRow().setCondition(updateCondition);
		// The row is returned so the caller can set the fields to change on it.
		DWDataRowState.setRowState(updateRow, DWDataRowState.UPDATE_OPERATION);
		
		return updateRow;
	}
	
	public DWDataRow insert(DWSubQueryInfo fromSubQueryInfo) {
		DWDataRow insertRow = this.newRow(); 
		DWDataRowCondition.setInsertFrom(insertRow, fromSubQueryInfo); 
		return insertRow;
	}
	
	public DWDataRow insert(DWSubQueryInfo fromSubQueryInfo, String... insertFieldNames) {
		DWDataRow insertRow = this.newRow(); 
		DWDataRowCondition.setInsertFrom(insertRow, fromSubQueryInfo);
		// Each named field is put on the row with a null value, recording which fields the insert
		// covers; a null array adds none.
		if (insertFieldNames != null) {
			for (String f : insertFieldNames) {
				insertRow.set(f, null);				
			}
		}

		return insertRow;
	}
	
}
