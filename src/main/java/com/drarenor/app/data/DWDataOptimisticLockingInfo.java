package com.drarenor.app.data;

import java.io.Serializable;
import java.util.Map;

/**
 * The table, expected version and primary key values of a statement guarded by the version column.
 */
public class DWDataOptimisticLockingInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String tableName;
	private Object lockingVersion;
	/**
	 * The map is stored, not copied, so later changes by the caller show in toString.
	 */
	private Map<String, Object> primaryKeyInfo;

	public DWDataOptimisticLockingInfo(String tableName) {
		this.tableName = tableName;
	}

	public void setLockingVersion(Object lockingVersion) {
		this.lockingVersion = lockingVersion;
	}

	public void setPrimaryKeyInfo(Map<String, Object> primaryKeyInfo) {
		this.primaryKeyInfo = primaryKeyInfo;
	}

	@Override
	public String toString() {
		// Fields never set print as null.
		return String.format("table: %s, version: %s, primary key: %s", tableName, lockingVersion, primaryKeyInfo);
	}
}
