package com.obnenia.component.dao.api;

/**
 * Resolves which module the current code belongs to, so per-module settings and contexts can be
 * looked up.
 */
public interface DaoModuleNameProvider {
    String BEAN_NAME = "daoModuleNameProvider";

    /**
     * 取出目前的模組名稱
     *
     * @return 模組名稱
     */
    String getCurrentModuleName();


    /**
     * 取出目前的模組名稱
     *
     * @param classLoader 目前類別的類別載入器
     * @return 模組名稱
     */
    String getCurrentModuleName(ClassLoader classLoader);
}
