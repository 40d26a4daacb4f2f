package com.drarenor.app.dao;

/**
 * Result of a page query: page size, total row count, page count, current page and its data.
 */
public class DWPaginationQueryBaseResult<T> {
	private final int pageSize;
	private final long rowCount;
	private final int pageCount;
	/**
	 * Zero until setCurrentPage is called.
	 */
	private int currentPage;
	private T data;

	public DWPaginationQueryBaseResult(int pageSize, long rowCount) {
		this.pageSize = pageSize;
		this.rowCount = rowCount;
		// Rounds up: 5 rows at page size 2 give 3 pages, and 0 rows give 0. pageSize must be
		// positive, or the division throws.
		this.pageCount = (int) ((rowCount + pageSize - 1) / pageSize);
	}

	public void setCurrentPage(int currentPage, T data) {
		this.currentPage = currentPage;
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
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
