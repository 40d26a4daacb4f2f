/*
 * Holds one field condition as a fixed name, operator and values, plus a table name that can be
 * set after construction. The values array is kept as passed, so varargs with no values give an
 * empty array, and getFirstValue treats that and a null array alike.
 */
package com.drarenor.app.dao;

/**
 * A field condition: the field, its operator and its values.
 */
public class DWQueryField implements DWQueryElement {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final DWQueryValueOperator operator;
    private final Object[] values;
    /**
     * The only mutable field; it stays null until setTableName is called.
     */
    private String tableName;

    public DWQueryField(String name, DWQueryValueOperator operator, Object... values) {
        this.name = name;
        this.operator = operator;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public DWQueryValueOperator getOperator() {
        return operator;
    }

    public Object[] getValues() {
        return values;
    }

    /**
     * The first value, or null when there is none.
     */
    public Object getFirstValue() {
        return values == null || values.length == 0 ? null : values[0];
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
