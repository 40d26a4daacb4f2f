package com.obnenia.component.dao.api;

/**
 * Settings for management fields that are written automatically on insert and update; each key
 * constant names one setting.
 */
public interface DaoMgmtFieldConfigProvider {
    String BEAN_NAME = "daoMgmtFieldConfigProvider";

    String MGMT_FIELD_INSERT_MAPPINGS_KEY = "mgmtFieldInsertMappings";
    String MGMT_FIELD_UPDATED_MAPPINGS_KEY = "mgmtFieldUpdateMappings";
    String MGMT_FIELD_ALIAS_NAME_KEY = "mgmtFieldAliasName";
    String MGMT_FIELD_RESOLVER_KEY = "mgmtFieldResolver";
    String MGMT_FIELD_ENABLED_KEY = "mgmtFieldEnabled";
    String MGMT_FIELD_IGNORE_CUSTOM_VAL_KEY = "mgmtFieldIgnoreCustomValue";

    /**
     * 管控欄位自動寫入 定义的对應欄位新增時
     *
     * @return 回傳結果
     */
    String getMgmtFieldInsertMappings();

    /**
     * 管控欄位自動寫入 定义的对應欄位更新時
     *
     * @return 回傳結果
     */
    String getMgmtFieldUpdateMappings();

    /**
     * 取得管控欄位 對應的別名
     *
     * @return 回傳結果
     */
    String getMgmtFieldAliasName();

    /**
     * 管控欄位 自動寫入欄位 自定义解析class
     *
     * @return 回傳結果
     */
    String getMgmtFieldResolver();

    /**
     * 管控欄位 功能開關
     *
     * @return true or false
     */
    Boolean isMgmtFieldEnabled();

    /**
     * 管控欄位 是否忽略自訂值
     *
     * @return 回傳結果
     */
    Boolean isMgmtFieldIgnoreCustomValue();

    /**
     * Usage:多App來源共同處理單一creator與editor欄位，並明確顯示來源App ID。
     *
     * @return 回傳結果
     */
    String getSourceAppId();


    /**
     * 多App欄位處理
     * @return 回傳結果
     */
    Boolean isMultipleAppEnv();

}
