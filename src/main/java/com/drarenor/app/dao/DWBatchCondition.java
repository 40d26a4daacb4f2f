/*
 * Query condition for batch operations that refuses any table name assignment by throwing
 * UnsupportedOperationException.
 */
package com.drarenor.app.dao;

public class DWBatchCondition extends DWQueryCondition {
    @Override
    public void setTableName(String tableName) {
        throw new UnsupportedOperationException("batch operation unsupport set table name");
    }

}
