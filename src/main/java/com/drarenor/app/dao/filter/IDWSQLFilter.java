/*
 * Contract for filters that receive a parsed SQL description, a query description or a data row,
 * together with the operation options.
 */
package com.drarenor.app.dao.filter;

import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.IDWSQLOptions;

public interface IDWSQLFilter {

    void doFilter(DWSqlInfo sqlInfo, IDWSQLOptions operationOptions);
    void doFilter(DWQueryInfo queryInfo, IDWSQLOptions operationOptions);
    void doFilter(DWDataRow row, IDWSQLOptions operationOptions);
    /**
     * Other object kinds are ignored unless an implementer overrides this no-op.
     */
    default void doFilterOthers(Object obj, IDWSQLOptions operationOptions) {}

}
