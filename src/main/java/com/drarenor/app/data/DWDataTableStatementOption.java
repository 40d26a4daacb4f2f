/*
 * Keeps batch-mode and generated-key settings per table, plus a global entry named "*" that
 * answers for any table without its own entry. Setters find or create an entry and overwrite both
 * of its flags, while isBatchMode and isReturnGeneratedKeys match table names ignoring case and
 * fall back to the global entry. For example, after only enableBatchMode("Order"),
 * isBatchMode("order") is true, while isBatchMode("Item") falls back to the global entry and is
 * false.
 */
package com.drarenor.app.data;

import java.util.HashSet;
import java.util.Set;

/**
 * CRUD在获取SQL语句片段时的执行过程参数
 */
public class DWDataTableStatementOption {
	/**
	 * Entries use identity hashing, so duplicates are kept out by looking a name up before adding,
	 * not by the set itself.
	 */
	private Set<DWDataTableStatement> tableItems = new HashSet<DWDataTableStatement>();
	/**
	 * The initial global entry has batch mode off and generated keys on, which is the answer for
	 * every table until a setter changes it.
	 */
	private DWDataTableStatement globalItem = new DWDataTableStatement("*");
	
	/**
	 * 启用批量模式
	 */
	public void enableBatchMode() {
		this.setBatchMode(true, false);
	}

    /**
     * 启用批量模式并返回自动生成Key值
     */
    public void enableBatchModeAndReturnGeneratedKeys() {
        this.setBatchMode(true, true);
    }
	
	/**
	 * 启用批量模式
	 * @param tableNameOrAsterisk 表名称，可用*作为所有表的统配符
	 */
	public void enableBatchMode(String tableNameOrAsterisk) {
	    this.setBatchMode(tableNameOrAsterisk, true, false);
	}

    /**
     * 启用批量模式并返回自动生成Key值
     * @param tableNameOrAsterisk 表名称，可用*作为所有表的统配符
     */
    public void enableBatchModeAndReturnGeneratedKeys(String tableNameOrAsterisk) {
        this.setBatchMode(tableNameOrAsterisk, true, true);
    }
	
	private void setBatchMode(boolean batchMode, boolean returnGeneratedKeys) {
		this.setBatchMode("*", batchMode, returnGeneratedKeys);
	}

	private void setBatchMode(String tableNameOrAsterisk, boolean batchMode, boolean returnGeneratedKeys) {
		if (tableNameOrAsterisk == null) {
			throw new IllegalArgumentException("tableNameOrAsterisk is null!");
		}

		// "*" is never stored in tableItems, so for it this lookup is always null and the global
		// entry is replaced by a fresh one.
		DWDataTableStatement statement = this.getDWDataTableStatement(tableNameOrAsterisk, false);
		boolean notExist = (statement == null);
		if (notExist) {
			statement = new DWDataTableStatement(tableNameOrAsterisk);
			if ("*".equalsIgnoreCase(tableNameOrAsterisk)) {
				this.globalItem = statement;
			} else {
				tableItems.add(statement);
			}
		}
		
		// Both flags are overwritten, so enableBatchMode after
		// enableBatchModeAndReturnGeneratedKeys on the same name turns generated keys off again.
		statement.batchMode = batchMode;
		statement.returnGeneratedKeys = returnGeneratedKeys;
	}

	private DWDataTableStatement getDWDataTableStatement(String tableName, boolean returnGlobalItemIfNotExists) {
		DWDataTableStatement statement = tableItems.stream()
			.filter(item -> item.tableName.equalsIgnoreCase(tableName)).findFirst().orElse(null);

		if (statement == null && returnGlobalItemIfNotExists) {
			return this.globalItem;
		}
		
		return statement;
	}
	
	/**
	 * 当前表是否启用批量模式
	 * @return 如启用批量模式，返回true，否则返回false
	 */
	public boolean isBatchMode(String tableName) {
		return this.getDWDataTableStatement(tableName, true).batchMode;
	}
	
	/**
	 * 当前表是否启用获取自动生成Key值特性
	 * @return 如获取自动生成Key值，返回true，否则返回false
	 */
	public boolean isReturnGeneratedKeys(String tableName) {
		return this.getDWDataTableStatement(tableName, true).returnGeneratedKeys;
	}
	
	private class DWDataTableStatement {
		private String tableName;
		private boolean batchMode = false;
		private boolean returnGeneratedKeys = true; //是否获取自动生成Key

		public DWDataTableStatement(String tableNameOrAsterisk) {
			if (tableNameOrAsterisk == null) {
				throw new IllegalArgumentException("tableNameOrAsterisk is null!");
			}

			this.tableName = tableNameOrAsterisk;
		}
	}
}
