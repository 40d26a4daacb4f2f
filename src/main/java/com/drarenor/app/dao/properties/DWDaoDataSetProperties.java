/*
 * Holds switches for how the data access layer builds and runs SQL, as plain mutable fields with
 * getters and setters and no logic of their own. Five flags start false, pagination by object
 * starts true, and the two string settings stay null until they are set.
 */
package com.drarenor.app.dao.properties;

public class DWDaoDataSetProperties {

    /**
     * 筛选Select的结果是否加入行级版本锁
     */
    private boolean dwdaoSelectVersionFieldEnabled = false;

    /**
     * 生成后的Sql是否动态生成此字段的Max的值
     */
    private boolean dwdaoCalculateMaxSeqEnabled = false;

    /**
     * 指定动态生成Max的字段名称
     */
    private String dwdaoCalculateMaxSeqFieldName;

    /**
     * 是否开启插入未指定字段的默认值功能(从MetaData)
     */
    private boolean dwdaoInsertDefaultValueFromMetadata = false;

    /**
     * 是否开启更新未指定字段的默认值功能(从MetaData)
     */
    private boolean dwdaoUpdateDefaultValueFromMetadata = false;

    public boolean isDwdaoSelectVersionFieldEnabled() {
        return dwdaoSelectVersionFieldEnabled;
    }

    public void setDwdaoSelectVersionFieldEnabled(boolean dwdaoSelectVersionFieldEnabled) {
        this.dwdaoSelectVersionFieldEnabled = dwdaoSelectVersionFieldEnabled;
    }

    public boolean isDwdaoCalculateMaxSeqEnabled() {
        return dwdaoCalculateMaxSeqEnabled;
    }

    public void setDwdaoCalculateMaxSeqEnabled(boolean dwdaoCalculateMaxSeqEnabled) {
        this.dwdaoCalculateMaxSeqEnabled = dwdaoCalculateMaxSeqEnabled;
    }

    public String getDwdaoCalculateMaxSeqFieldName() {
        return dwdaoCalculateMaxSeqFieldName;
    }

    /**
     * Nothing here ties this name to dwdaoCalculateMaxSeqEnabled, so the flag can be true while
     * the name is still null, and any string is accepted unchecked.
     */
    public void setDwdaoCalculateMaxSeqFieldName(String dwdaoCalculateMaxSeqFieldName) {
        this.dwdaoCalculateMaxSeqFieldName = dwdaoCalculateMaxSeqFieldName;
    }

    public boolean isDwdaoInsertDefaultValueFromMetadata() {
        return dwdaoInsertDefaultValueFromMetadata;
    }

    public void setDwdaoInsertDefaultValueFromMetadata(boolean dwdaoInsertDefaultValueFromMetadata) {
        this.dwdaoInsertDefaultValueFromMetadata = dwdaoInsertDefaultValueFromMetadata;
    }

    public boolean isDwdaoUpdateDefaultValueFromMetadata() {
        return dwdaoUpdateDefaultValueFromMetadata;
    }

    public void setDwdaoUpdateDefaultValueFromMetadata(boolean dwdaoUpdateDefaultValueFromMetadata) {
        this.dwdaoUpdateDefaultValueFromMetadata = dwdaoUpdateDefaultValueFromMetadata;
    }

    /**
     * Unlike every other flag in this class it defaults to true, so it stays on unless a caller
     * sets it to false.
     */
    private boolean queryPaginationByObjectEnabled = true;

    public boolean isQueryPaginationByObjectEnabled() {
        return queryPaginationByObjectEnabled;
    }

    public void setQueryPaginationByObjectEnabled(boolean queryPaginationByObjectEnabled) {
        this.queryPaginationByObjectEnabled = queryPaginationByObjectEnabled;
    }


    /**
     * Has no initializer, so it is null until the setter runs, and readers of the getter must
     * handle null; any string is accepted without checking its value.
     */
    private String sqlOrderTypeOfExecution;
    public String getSqlOrderTypeOfExecution() {
        return sqlOrderTypeOfExecution;
    }

    public void setSqlOrderTypeOfExecution(String sqlOrderTypeOfExecution) {
        this.sqlOrderTypeOfExecution = sqlOrderTypeOfExecution;
    }

    /**
     * SQL有错误的时候，是否返回不带数值的SQL
     */
    private boolean dwdaoExceptionSQLMask = false;

    public boolean isDwdaoExceptionSQLMask() {
        return dwdaoExceptionSQLMask;
    }

    /**
     * Off by default, as the initializer above sets false.
     */
    public void setDwdaoExceptionSQLMask(boolean dwdaoExceptionSQLMask) {
        this.dwdaoExceptionSQLMask = dwdaoExceptionSQLMask;
    }
}
