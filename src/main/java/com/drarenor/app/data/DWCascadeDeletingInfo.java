package com.drarenor.app.data;

import java.io.Serializable;

import com.drarenor.app.dao.DWQueryCondition;

/**
 * One master-to-detail cascade delete; the caller may fill its condition to narrow the detail rows.
 */
public class DWCascadeDeletingInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String primary;
	private final String reference;
	/**
	 * Created with the info and never replaced, so callers add their conditions to it in place.
	 */
	private final DWQueryCondition condition = new DWQueryCondition();

	public DWCascadeDeletingInfo(String primaryTableName, String referenceTableName) {
		this.primary = primaryTableName;
		this.reference = referenceTableName;
	}

	public String getPrimary() {
		return primary;
	}

	public String getReference() {
		return reference;
	}

	public DWQueryCondition getCondition() {
		return condition;
	}
}
