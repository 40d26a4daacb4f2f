package com.obnenia.component.dao.api;

import java.util.Properties;

/**
 * Supplies module-layer and application-layer settings plus the tenant and data-source names the
 * DAO layer builds SQL and ORM tags from.
 */
public interface DaoConfigProvider {
    String BEAN_NAME = "daoConfigProvider";

    /**
     * get seata 的註冊開關 true or false
     * @param moduleName Module名稱
     * @return seata 的註冊開關 true or false
     */
    String getSeataEnabled(String moduleName);

    /**
     * 最終系統的application id
     * @param moduleName Module名稱
     * @return 最終系統的application id
     */
    String getAppId(String moduleName);
    /**
     * 讀取maven專案內resources下的dwdb相關模組設定檔內容
     *
     * @param moduleName Module名稱
     * @param propertyResourceBundleBaseName dwdb相關模組設定檔名，依照不同模組分別設定了: datasource, globalProperties, tableMetadata, consoleUI
     * @param key 讀取設定檔的key值
     * @return 回傳結果值
     */
    String getModuleLayerValue(String moduleName, String propertyResourceBundleBaseName, String key);

    /**
     * 讀取maven專案內resources下的dwdb相關模組設定檔內容
     *
     * @param moduleName Module名稱
     * @param propertyResourceBundleBaseName dwdb相關模組設定檔名，依照不同模組分別設定了: datasource, globalProperties, tableMetadata, consoleUI
     * @param key 讀取設定檔的key值
     * @param defaultValue 讀取設定檔的key值得預設值
     * @return 回傳結果值
     */
    String getModuleLayerValue(String moduleName, String propertyResourceBundleBaseName, String key, String defaultValue);

    /**
     * 讀取maven專案內resources下的dwdb相關模組設定檔內容
     *
     * @param moduleName Module名稱
     * @param propertyResourceBundleBaseName dwdb相關模組設定檔名，依照不同模組分別設定了: datasource, globalProperties, tableMetadata, consoleUI
     * @return 回傳結果值
     */
    Properties getModuleLayerProperties(String moduleName, String propertyResourceBundleBaseName);

    /**
     * 讀取最終系統jar內resources下的dwdb相關module layer設定檔內容
     *
     * @param propertyResourceBundleBaseName dwdb相關模組設定檔名，依照不同模組分別設定了: datasource, globalProperties, tableMetadata, consoleUI
     * @param key 讀取設定檔的key值
     * @return 回傳結果值
     */
    String getApplicationLayerValue(String propertyResourceBundleBaseName, String key);


    /**
     * 讀取最終系統jar內resources下的dwdb相關module layer設定檔內容
     *
     * @param propertyResourceBundleBaseName dwdb相關模組設定檔名，依照不同模組分別設定了: datasource, globalProperties, tableMetadata, consoleUI
     * @param key 讀取設定檔的key值
     * @param defaultValue 讀取設定檔的key值得預設值
     * @return 回傳結果值
     */
    String getApplicationLayerValue(String propertyResourceBundleBaseName, String key, String defaultValue);

    /**
     * 讀取最終系統jar內resources下的dwdb相關module layer設定檔內容
     *
     * @param propertyResourceBundleBaseName dwdb相關模組設定檔名，依照不同模組分別設定了: datasource, globalProperties, tableMetadata, consoleUI
     * @return 回傳結果值
     */
    Properties getApplicationLayerProperties(String propertyResourceBundleBaseName);

    /**
     * 判斷是否需要使用租戶
     *
     * @return 需要:true;不需要:false
     */
    boolean isTenantenabled();

    /**
     * 讀取IAM OAuth2 Resources Server的JWT Token內租戶Code的Key
     *
     * @return 回傳結果值
     */
    String getIAMTenantSidKey();

    /**
     * 讀取租戶所屬欄位名稱
     *
     * @return 回傳結果
     */
    String getTenantColumnName();

    /**
     * 讀取組用於ORM標籤內租戶所屬欄位名的標籤
     *
     * @return 回傳結果
     */
    String getTenantTagByColumnName();
    /**
     * 取得組用於sql組成需要租戶名稱的標籤
     *
     * @return 回傳結果
     */
    String getSqlTenantNameTag();

    /**
     * 取得組用於sql組成租戶名稱欄位所對應的$P值標籤
     *
     * @return 回傳結果
     */
    String getSqlTenantValueTag();

    /**
     * 讀取組用於ORM標籤內忽略租戶所屬欄位名的標籤
     *
     * @return 回傳結果
     */
    String getTenantIgnoreTagByColumnName();
    /**
     * 取得組用於sql組成需要忽略租戶的標籤
     *
     * @return 回傳結果
     */
    String getSqlIgnoreTenantNameTag();

    /**
     * 取得組用於sql組成忽略租戶欄位所對應的$P值標籤
     *
     * @return 回傳結果
     */
    String getSqlIgnoreTenantValueTag();

    /**
     * 讀取DataSource名稱
     *
     * @return 回傳結果
     */
    String getDataSource();
    /**
     * 是否使用globalCryptoKey
     *
     * */
    String dbUseGlobalCryptoKey();
}
