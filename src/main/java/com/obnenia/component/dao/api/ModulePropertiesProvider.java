package com.obnenia.component.dao.api;

import java.util.Properties;

/**
 * Question: 模块应用属性文件获取
 */
public interface ModulePropertiesProvider {
    String getValue(String moduleName, String propertyId, String defaultValue);

    /**
     * Adds propertyName to choose which of the module's files to read; the three-argument form
     * names no file and returns defaultValue when unresolved.
     */
    String getValue(String moduleName, String propertyName, String propertyId, String defaultValue);

    /**
     * 获取模块对应的属性文件
     * @param moduleName
     * @param propertyName app.properties, app.application.properties, app.message.properties 等
     * @return
     */
    Properties get(String moduleName, String propertyName);
}
