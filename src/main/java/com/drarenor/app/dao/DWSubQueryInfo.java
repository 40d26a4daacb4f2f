/*
 * Query object that serves as a sub-query in a join, adding only an alias name on top of the full
 * DWQueryInfo state.
 */
package com.drarenor.app.dao;

/**
 * 主副查询与子查询 join 的查询对象
 *
 * @see DWQueryInfo
 */
public class DWSubQueryInfo extends DWQueryInfo implements DWQueryElement {
    private String aliasName;

    public DWSubQueryInfo(String tableName) {
        super(tableName);
    }

    public DWSubQueryInfo(String tableName, String aliasName) {
        super(tableName);
        alias(aliasName);
    }

    /**
     * The implicit super() call runs first, then from copies state in from the given sub-query.
     */
    public DWSubQueryInfo(DWSubQueryInfo subQueryInfo) {
        from(subQueryInfo);
    }

    /**
     * No table name is passed; the alias is set before from runs.
     */
    public DWSubQueryInfo(String aliasName, DWSubQueryInfo subQueryInfo) {
        this(null, aliasName);
        from(subQueryInfo);
    }

    /**
     * Returns this, so the alias can be set inline while building a query.
     */
    public DWSubQueryInfo alias(String aliasName) {
        this.aliasName = aliasName;
        return this;
    }

    public String getAliasName() {
        return aliasName;
    }
}
