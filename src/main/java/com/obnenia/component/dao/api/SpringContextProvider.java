/*
 * Supplies Spring application contexts, one looked up by module name and one for the whole
 * application.
 */
package com.obnenia.component.dao.api;

import org.springframework.context.ApplicationContext;

/**
 * Question: 模块级别的上下文
 */
public interface SpringContextProvider {
    ApplicationContext getModuleSpringContext(String moduleName);

    ApplicationContext getApplicatioSpringContext();
}
