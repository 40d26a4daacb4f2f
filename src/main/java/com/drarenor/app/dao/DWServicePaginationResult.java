/*
 * Copies the counts of a page query result into final fields and passes true, null and the page
 * data to the DWServiceResult constructor. The counts are read once, so later changes to the
 * source result do not reach this object.
 */
package com.drarenor.app.dao;

import com.drarenor.app.service.DWServiceResult;

/**
 * Service result of a page query: the page data with the page result's counts.
 */
public class DWServicePaginationResult extends DWServiceResult {
	private final long rowCount;
	private final int pageSize;
	private final int pageCount;
	private final int currentPage;

	@SuppressWarnings("rawtypes")
	public DWServicePaginationResult(DWPaginationQueryBaseResult result) {
		super(true, null, result.getData());
		this.rowCount = result.getRowCount();
		this.pageSize = result.getPageSize();
		this.pageCount = result.getPageCount();
		// This is 0 unless setCurrentPage was called on the source before this constructor ran.
		this.currentPage = result.getCurrentPage();
	}

	public long getRowCount() {
		return rowCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}
}
