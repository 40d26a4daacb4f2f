/*
 * Set operators for combining queries, each carrying its SQL keyword text.
 */
package com.drarenor.app.dao;

/**
 * 用来提供维护用来表示 Union 操作符号的对象。
 */
public enum DWUnionOperator {
    Union("union"),
    UnionAll("union all"),
    Intersect("intersect"),
    Except("except");

    /**
     * SQL text for the operator, such as "union all" for UnionAll.
     */
    private String value;

    private DWUnionOperator(final String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
