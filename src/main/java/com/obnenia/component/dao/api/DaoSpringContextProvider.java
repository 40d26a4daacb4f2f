/*
 * Contract for a bean that supplies Spring application contexts, one per module name and one for
 * the whole application, so beans can be looked up in either scope.
 */
package com.obnenia.component.dao.api;

import org.springframework.context.ApplicationContext;

/**
 * 讀取IOC容器內Bean的Provider
 */
public interface DaoSpringContextProvider {
    String BEAN_NAME = "daoSpringContextProvider";

    /**
     * 讀取ModuleSpringContext
     *
     * @param moduleName 模組名稱
     * @return ApplicationContext
     */
    ApplicationContext getModuleSpringContext(String moduleName);

    /**
     * 讀取getApplicatioSpringContext
     *
     * @return ApplicationContext
     */
    ApplicationContext getApplicatioSpringContext();

}
