package com.drarenor.app.dao;

/**
 * Operator between a field and its values; the value is the SQL operator the dialect writes.
 */
public enum DWQueryValueOperator {
    EQUAL("="),
    /**
     * Pairs such as EQUAL and Equals map to the same SQL operator, so either name writes identical
     * SQL.
     */
    Equals("="),
    NotEquals("<>"),
    LIKE("like"),
    Like("like"),
    NotLike("not like"),
    REGEXP("regexp"),
    GreaterThan(">"),
    GreaterThanOrEqualTo(">="),
    LessThan("<"),
    LessThanOrEqualTo("<="),
    BETWEEN("between"),
    Between("between"),
    IN("in"),
    In("in"),
    NOTIN("not in"),
    NotIn("not in");

    private final String value;

    DWQueryValueOperator(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
