/*
 * Holds two SQL filter settings as raw strings, with no parsing or defaults, so both are null
 * until their setters run.
 */
package com.drarenor.app.dao.properties;

public class DWDaoSqlFilterProperties {
    /**
     * 对内建的数据权限来做扩展
     */
    private String dataPermSqlFilter;
    /**
     * Null until setDwsqlFilterChianCustom runs; the getter returns it unchanged.
     */
    private String dwsqlFilterChianCustom;

    public String getDataPermSqlFilter() {
        return dataPermSqlFilter;
    }
    public void setDataPermSqlFilter(String dataPermSqlFilter) {
        this.dataPermSqlFilter = dataPermSqlFilter;
    }
    public String getDwsqlFilterChianCustom() {
        return dwsqlFilterChianCustom;
    }
    public void setDwsqlFilterChianCustom(String dwsqlFilterChianCustom) {
        this.dwsqlFilterChianCustom = dwsqlFilterChianCustom;
    }
}
