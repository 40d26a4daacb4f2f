/*
 * Static helpers that keep a row's query condition and its insert-from sub-query in two reserved
 * columns of the row itself, so both travel with the row data. Each helper rejects a null row with
 * IllegalArgumentException.
 */
package com.drarenor.app.data;

import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWSubQueryInfo;

/**
 * Accessors for the row's query condition and insert-from sub-query columns.
 */
public final class DWDataRowCondition {
    
    public static final String COLUMN_NAME_ROW_CONDITION = "$condition";
    
    public static final String COLUMN_NAME_ROW_INSERT_FROM = "$insertfrom";
    
    public static DWQueryCondition getRowCondition(DWDataRow row) {
        if (null == row) {
            throw new IllegalArgumentException("row is null!");
        }
        
        // The cast throws ClassCastException if something other than a DWQueryCondition was stored
        // under this column.
        return (DWQueryCondition) row.get(COLUMN_NAME_ROW_CONDITION);
    }
    
    public static void setRowCondition(DWDataRow row, DWQueryCondition condition) {
        if (null == row) {
            throw new IllegalArgumentException("row is null!");
        }
        
        row.set(COLUMN_NAME_ROW_CONDITION, condition);
    }
    
    public static DWSubQueryInfo getInsertFrom(DWDataRow row) {
        if (null == row) {
            throw new IllegalArgumentException("row is null!");
        }
        
        // Same cast rule as the condition getter, here for DWSubQueryInfo.
        return (DWSubQueryInfo) row.get(COLUMN_NAME_ROW_INSERT_FROM);
    }
    
    public static void setInsertFrom(DWDataRow row, DWSubQueryInfo insertFromSubQueryInfo) {
        if (null == row) {
            throw new IllegalArgumentException("row is null!");
        }
        
        row.set(COLUMN_NAME_ROW_INSERT_FROM, insertFromSubQueryInfo);
    }

}
