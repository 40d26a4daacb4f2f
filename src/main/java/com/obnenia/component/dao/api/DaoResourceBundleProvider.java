package com.obnenia.component.dao.api;

/**
 * Dao resource bundle provider use for i18n
 */
public interface DaoResourceBundleProvider {
    /**
     * Resolves i18n text from application-layer message files, filling {n} placeholders in order
     * from args.
     */
    String BEAN_NAME = "daoResourceBundleProvider";

    /**
     * 讀取在application layer下的i18n-messages-*.properties
     *
     * @param propertyResourceBundleBaseName i18n的檔名
     * @param key 讀取的key值
     * @param args 替換resource中{number}指定順序的可變參數
     * @return i18n-messages-*.properties
     */
    String getApplicationLayerValue(String propertyResourceBundleBaseName, String key, Object... args);
}
