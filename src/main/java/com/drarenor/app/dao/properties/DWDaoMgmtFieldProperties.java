/*
 * Holds settings for management fields on INSERT and UPDATE: an on switch, whether values supplied
 * by developers are ignored, the two mapping strings, an alias and a resolver name. It only stores
 * them and does no parsing or checking of the strings.
 */
package com.drarenor.app.dao.properties;

public class DWDaoMgmtFieldProperties {

    /**
     * 此功能是否生效
     */
    private boolean mgmtFieldEnabled;
    /**
     * 是否忽略开发者自定义的管理字段输入值
     */
    private boolean mgmtFieldIgnoreCustomValue;
    /**
     * INSERT的预设管理字段
     */
    private String mgmtFieldInsertMappings;
    /**
     * UPDATE的预设管理字段
     */
    private String mgmtFieldUpdateMappings;
    /**
     * 管理字段的别名
     */
    private String mgmtFieldAliasName;
    /**
     * 指定预设管理字段的解析器Resolver
     */
    private String mgmtFieldResolver;

    /**
     * Returned exactly as set; null when never configured, since the field has no initializer.
     */
    public String getMgmtFieldInsertMappings() {
        return mgmtFieldInsertMappings;
    }
    public void setMgmtFieldInsertMappings(String mgmtFieldInsertMappings) {
        this.mgmtFieldInsertMappings = mgmtFieldInsertMappings;
    }
    public String getMgmtFieldUpdateMappings() {
        return mgmtFieldUpdateMappings;
    }
    public void setMgmtFieldUpdateMappings(String mgmtFieldUpdateMappings) {
        this.mgmtFieldUpdateMappings = mgmtFieldUpdateMappings;
    }
    public String getMgmtFieldAliasName() {
        return mgmtFieldAliasName;
    }
    public void setMgmtFieldAliasName(String mgmtFieldAliasName) {
        this.mgmtFieldAliasName = mgmtFieldAliasName;
    }
    /**
     * The resolver is held only as a string name here and is not loaded or checked.
     */
    public String getMgmtFieldResolver() {
        return mgmtFieldResolver;
    }
    public void setMgmtFieldResolver(String mgmtFieldResolver) {
        this.mgmtFieldResolver = mgmtFieldResolver;
    }
    /**
     * Both flags have no initializer and so default to false, which keeps the feature off until
     * setMgmtFieldEnabled(true) is called.
     */
    public boolean isMgmtFieldEnabled() {
        return mgmtFieldEnabled;
    }
    public void setMgmtFieldEnabled(boolean mgmtFieldEnabled) {
        this.mgmtFieldEnabled = mgmtFieldEnabled;
    }

    public boolean isMgmtFieldIgnoreCustomValue() {
        return mgmtFieldIgnoreCustomValue;
    }

    public void setMgmtFieldIgnoreCustomValue(boolean mgmtFieldIgnoreCustomValue) {
        this.mgmtFieldIgnoreCustomValue = mgmtFieldIgnoreCustomValue;
    }
}
