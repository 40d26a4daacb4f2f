/*
 * Keeps per-table state while row statements are created: the caller sets the batch mode and the
 * operation, then calls the create method for that operation once per row. Outside batch mode each
 * row gets its own DWDataRowSqlInfo. In batch mode the operation plus the SQL text forms a group
 * key; the first row of a group gets the new batch holder, and later rows are added to it and get
 * null, so callers must skip nulls.
 */
package com.drarenor.app.dao.dialect;

import com.drarenor.app.dao.DWBatchDataRowSqlInfo;
import com.drarenor.app.dao.DWDataRowSqlInfo;
import com.drarenor.app.data.DWDataOptimisticLockingInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowState;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parse state of one table. In batch mode rows of the same operation and SQL share one
 * DWBatchDataRowSqlInfo; the rows added to it give null.
 */
public class DWSQLParseInfo {
	/**
	 * Handed unchanged to every DWBatchDataRowSqlInfo this object creates.
	 */
	private int totalRowCount;
	private boolean batchMode = false;
	/**
	 * Part of the batch key, so set it through setInsert, setUpdate or setDelete before any
	 * batch-mode create; otherwise the key starts with "null:".
	 */
	private String operation;
	/**
	 * One holder per operation and SQL text for the life of this object; rows with the same SQL
	 * but another operation get separate holders.
	 */
	private Map<String, DWBatchDataRowSqlInfo> batchSqlInfos = new HashMap<>();

	public DWSQLParseInfo(int totalRowCount) {
		this.totalRowCount = totalRowCount;
	}

	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	public void setInsert() {
		this.operation = DWDataRowState.CREATE_OPERATION;
	}

	public void setUpdate() {
		this.operation = DWDataRowState.UPDATE_OPERATION;
	}

	public void setDelete() {
		this.operation = DWDataRowState.DELETE_OPERATION;
	}

	public DWDataRowSqlInfo createInsertSqlInfo(DWRdbmsMetadata metadata, DWDataRow row, String sql, List<Object> params, List<String> columns) {
		return this.createSqlInfo(metadata, row, sql, params, columns, null);
	}

	public DWDataRowSqlInfo createUpdateSqlInfo(DWRdbmsMetadata metadata, DWDataRow row, String sql, List<Object> params, List<String> columns, DWDataOptimisticLockingInfo lockingInfo) {
		return this.createSqlInfo(metadata, row, sql, params, columns, lockingInfo);
	}

	/**
	 * The primary-key columns go in the same slot as the column lists of insert and update.
	 */
	public DWDataRowSqlInfo createDeleteSqlInfo(DWRdbmsMetadata metadata, DWDataRow row, String sql, List<Object> params, List<String> pkColumns, DWDataOptimisticLockingInfo lockingInfo) {
		return this.createSqlInfo(metadata, row, sql, params, pkColumns, lockingInfo);
	}

	/**
	 * Returns a new sql info, or null when the row joined the batch of an earlier row with the
	 * same operation and SQL.
	 */
	private DWDataRowSqlInfo createSqlInfo(DWRdbmsMetadata metadata, DWDataRow row, String sql, List<Object> params, List<String> columns, DWDataOptimisticLockingInfo lockingInfo) {
		if (!this.batchMode) {
			DWDataRowSqlInfo sqlInfo = new DWDataRowSqlInfo(metadata, row, sql, params);
			sqlInfo.setLockingInfo(lockingInfo);
			return sqlInfo;
		}

		// Two update rows with the SQL UPDATE t SET a = ? WHERE id = ? both map to "U:UPDATE t SET
		// a = ? WHERE id = ?": the first creates the holder, and the second is added to it and
		// returns null.
		String key = this.operation + ":" + sql;
		DWBatchDataRowSqlInfo batchSqlInfo = this.batchSqlInfos.get(key);
		if (batchSqlInfo == null) {
			// The first row's params, columns and locking info go into the constructor, not
			// through addBatch.
			batchSqlInfo = new DWBatchDataRowSqlInfo(metadata, this.totalRowCount, row, sql, params, columns, lockingInfo);
			this.batchSqlInfos.put(key, batchSqlInfo);
			return batchSqlInfo;
		}

		batchSqlInfo.addBatch(row, params, columns, lockingInfo);
		return null;
	}
}
