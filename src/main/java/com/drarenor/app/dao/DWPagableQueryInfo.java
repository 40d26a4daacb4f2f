/*
 * Query description with paging settings. Page number and page size both start at 1, and the
 * setters reject zero or negative values with IllegalArgumentException.
 */
package com.drarenor.app.dao;

public class DWPagableQueryInfo extends DWQueryInfo {
    /**
     * Page numbers count from 1, so the default selects the first page.
     */
    private int pageNumber = 1;
    private int pageSize = 1;

    public DWPagableQueryInfo() {
        super();
    }

    public DWPagableQueryInfo(String tableName) {
        super(tableName);
    }

    public void setPageNumber(int pageNumber) {
        if (pageNumber <= 0) {
            throw new IllegalArgumentException("pageNumber must be greater than 0!");
        }
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setPageSize(int pageSize) {
        if (pageSize <= 0) {
            throw new IllegalArgumentException("pageSize must be greater than 0!");
        }
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return this.pageSize;
    }
}
