package com.obnenia.component.dao.api;

import java.util.Properties;

/**
 * Question: 应用属性文件获取
 */
public interface ApplicationPropertiesProvider {
    /**
     * Two-argument form names no property file; the three-argument overload picks the file by
     * propertyName, such as app.properties.
     */
    String getValue(String propertyId, String defaultValue);

    String getValue(String propertyName, String propertyId, String defaultValue);

    /**
     * 获取应用对应的属性文件
     * @param propertyName app.properties, app.application.properties, app.message.properties 等
     * @return
     */
    Properties get(String propertyName);
}
