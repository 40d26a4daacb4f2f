/*
 * Holds a finished SQL statement together with its ordered parameter list and, optionally,
 * optimistic-locking information for the same statement.
 */
package com.drarenor.app.dao;

import com.drarenor.app.data.DWDataOptimisticLockingInfo;

import java.util.List;

/**
 * SqlInfo用来记录转换后的sql语句和对应的参数.
 */
public class DWSqlInfo {
    private String sql;
    private List<Object> parameters;

    /**
     * Stays null unless setLockingInfo is called.
     */
    private DWDataOptimisticLockingInfo lockingInfo;

    public DWSqlInfo(final String sql, final List<Object> parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    /**
     * Replaces both parts at once and returns this, so calls can be chained.
     */
    public DWSqlInfo setSqlAndParameters(final String sql, final List<Object> parameters){
        this.sql = sql;
        this.parameters = parameters;
        return this;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getParameters() {
        // Builds a new array on each call, and fails with a NullPointerException if the parameters
        // are null.
        return parameters.toArray();
    }

    /**
     * Gives the stored list itself rather than a copy.
     */
    public List<Object> getParametersAsList() { return parameters; }

    public void setLockingInfo(DWDataOptimisticLockingInfo lockingInfo) {
        this.lockingInfo = lockingInfo;
    }

    public DWDataOptimisticLockingInfo getLockingInfo() {
        return lockingInfo;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("sqlinfo.statement=").append(sql);
        sb.append("sqlinfo.parameters=").append(parameters);
        return sb.toString();
    }

}
