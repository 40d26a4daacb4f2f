package com.drarenor.app.dao.dbutils;

import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;

/**
 * Expression visitor that holds the name of the column it visited, or null when none.
 */
public class ColumnNameVisitor extends ExpressionVisitorAdapter {
    private String columnName;

    public String getColumnName() {
        return columnName;
    }

    protected void setColumnName(String columnName) {
        this.columnName = columnName;
    }
}
