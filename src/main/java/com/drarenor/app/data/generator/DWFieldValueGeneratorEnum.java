/*
 * Lists the built-in automatic field value kinds, each holding a fixed lowercase string key that
 * is set once in its constructor.
 */
package com.drarenor.app.data.generator;

/**
 * 数据字段內建取值自动化类型枚举
 */
public enum DWFieldValueGeneratorEnum {

    /**
     * uuid
     */
    UUID("uuid"),

    /**
     * sql date
     */
    SQL_DATE("sqldate"),

    /**
     * sql time
     */
    SQL_TIME("sqltime"),

    /**
     * sql timestamp
     */
    SQL_TIMESTAMP("sqltimestamp"),

    /**
     * 租户代码
     */
    TENANTSID("tenantsid");

    private String value;

    DWFieldValueGeneratorEnum(String value) {
        this.value = value;
    }

    /**
     * Returns the string key, for example "sqltimestamp" for SQL_TIMESTAMP.
     */
    public String getValue() {
        return value;
    }
}
