package com.obnenia.component.dao.api;

/**
 * Question:获取国际化信息
 */
public interface ApplicationResourceBundleProvider {
    /**
     * Question:获取bundleName对应的属性文件中key对应的值，如果定义多语言，则获取defaultBundleName对应的属性文件中key对应的值
     */
    String getValue(String bundleName, String key, Object... args);
}
