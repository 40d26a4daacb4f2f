/*
 * Joins several IDWSQLFilter instances into one, so a caller holding a single filter reaches them
 * all. Each of the four calls is forwarded to every filter in list order with the same arguments.
 * The filters work on one shared object in turn, so a later filter sees what earlier ones changed,
 * and an exception from any filter stops the rest.
 */
package com.drarenor.app.dao.filter;

import java.util.List;

import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.IDWSQLOptions;

/**
 * Runs each of its SQL filters, in order, on the same object.
 */
public class DWSQLFilterChain implements IDWSQLFilter {
    /**
     * Kept as given rather than copied, so later changes to the caller's list change the chain.
     */
    private final List<IDWSQLFilter> filters;

    public DWSQLFilterChain(List<IDWSQLFilter> filters) {
        this.filters = filters;
    }

    @Override
    public void doFilter(DWSqlInfo sqlInfo, IDWSQLOptions operationOptions) {
        filters.forEach(filter -> filter.doFilter(sqlInfo, operationOptions));
    }

    @Override
    public void doFilter(DWQueryInfo queryInfo, IDWSQLOptions operationOptions) {
        filters.forEach(filter -> filter.doFilter(queryInfo, operationOptions));
    }

    @Override
    public void doFilter(DWDataRow row, IDWSQLOptions operationOptions) {
        filters.forEach(filter -> filter.doFilter(row, operationOptions));
    }

    @Override
    public void doFilterOthers(Object obj, IDWSQLOptions operationOptions) {
        filters.forEach(filter -> filter.doFilterOthers(obj, operationOptions));
    }
}
