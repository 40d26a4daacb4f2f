/*
 * Holds one update flag, off by default; enableBatchCondition turns it on and returns this for
 * chaining.
 */
package com.drarenor.app.data;

public class DWDataSetUpdateOption {
	public boolean isEnableBatchCondition() {
		return enableBatchCondition;
	}

	public void setEnableBatchCondition(boolean enableBatchCondition) {
		this.enableBatchCondition = enableBatchCondition;
	}

	boolean enableBatchCondition = false;

	public DWDataSetUpdateOption enableBatchCondition() {
		this.setEnableBatchCondition(true);
		return this;
	}
}
