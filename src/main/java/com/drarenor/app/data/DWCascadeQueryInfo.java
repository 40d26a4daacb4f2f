package com.drarenor.app.data;

import java.io.Serializable;

import com.drarenor.app.dao.DWQueryInfo;

/**
 * One master-to-detail cascade query; the caller fills its query info with the detail's condition,
 * order and fields, or gives its own, such as a DWPagableQueryInfo to read the details by page.
 */
public class DWCascadeQueryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String primary;
	private final String reference;
	/**
	 * Starts as a plain DWQueryInfo. setQueryInfo can swap in a subclass such as
	 * DWPagableQueryInfo.
	 */
	private DWQueryInfo queryInfo = new DWQueryInfo();

	public DWCascadeQueryInfo(String primaryTableName, String referenceTableName) {
		this.primary = primaryTableName;
		this.reference = referenceTableName;
	}

	public String getPrimary() {
		return primary;
	}

	public String getReference() {
		return reference;
	}

	public DWQueryInfo getQueryInfo() {
		return queryInfo;
	}

	public void setQueryInfo(DWQueryInfo queryInfo) {
		// Replaces the default instance, so anything already added to the old one is dropped.
		this.queryInfo = queryInfo;
	}
}
