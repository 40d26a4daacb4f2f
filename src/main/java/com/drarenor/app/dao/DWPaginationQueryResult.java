/*
 * Paged query result whose page data is a data set; getDataSet and setDataSet read and write the
 * inherited data field.
 */
package com.drarenor.app.dao;

import com.drarenor.app.data.DWDataSet;

public class DWPaginationQueryResult extends DWPaginationQueryBaseResult<DWDataSet> {
    public DWPaginationQueryResult(int pageSize, long rowCount) {
        super(pageSize, rowCount);
    }

    @Override
    public void setCurrentPage(int currentPage, DWDataSet datas) {
        super.setCurrentPage(currentPage, datas);
    }

    public DWDataSet getDataSet() {
        return super.getData();
    }

    public void setDataSet(DWDataSet dataset) {
        super.setData(dataset);
    }
}
