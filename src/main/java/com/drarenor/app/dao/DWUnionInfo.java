/*
 * Pairs a query with the set operator that attaches it to another query.
 */
package com.drarenor.app.dao;

/**
 * 查询 Union 的查询对象
 *
 * @see DWQueryInfo
 */
public class DWUnionInfo {
    /**
     * Package-private fields, so classes in this package can read them without the accessors.
     */
    DWQueryInfo queryInfo;
    DWUnionOperator operator;

    /**
     * Leaves the query and operator null until the setters are called.
     */
    public DWUnionInfo(){
        super();
    }
    public DWUnionInfo(DWQueryInfo queryInfo, DWUnionOperator operator) {
        super();
        this.queryInfo = queryInfo;
        this.operator = operator;
    }

    public DWQueryInfo getQueryInfo() {
        return queryInfo;
    }

    public void setQueryInfo(DWQueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }

    public DWUnionOperator getOpeartor() {
        return operator;
    }

    public void setOpeartor(DWUnionOperator operator) {
        this.operator = operator;
    }
}
