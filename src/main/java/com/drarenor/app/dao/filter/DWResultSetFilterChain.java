package com.drarenor.app.dao.filter;

import java.util.List;

import com.drarenor.app.data.IDWSQLOptions;

/**
 * Runs each of its result-set filters, in order, on the same result.
 */
public class DWResultSetFilterChain implements IDWResultSetFilter {
    private final List<IDWResultSetFilter> filters;

    public DWResultSetFilterChain(List<IDWResultSetFilter> filters) {
        this.filters = filters;
    }

    @Override
    public <T> void doFilter(T target, IDWSQLOptions options) {
        // Each filter sees the target as the previous one left it. An empty list leaves it
        // unchanged, and an exception stops the filters after it.
        filters.forEach(filter -> filter.doFilter(target, options));
    }
}
