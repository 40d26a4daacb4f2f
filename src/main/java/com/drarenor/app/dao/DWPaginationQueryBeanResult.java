/*
 * Paged query result whose page data is a list of beans of type E.
 */
package com.drarenor.app.dao;

import java.util.List;

public class DWPaginationQueryBeanResult<E> extends DWPaginationQueryBaseResult<List<E>> {
    public DWPaginationQueryBeanResult(int pageSize, long rowCount) {
        super(pageSize, rowCount);
    }
}
