package com.obnenia.component.dao.api;

/**
 * Question:获取所有模块以及应用的LocalClassLoader
 */
public interface ApplicationClassLoaderProvider {
    /**
     * Question:通过所有模块以及应用的LocalClassLoader加载类
     */
    Class<?> loadClass(String fullClassName) throws ClassNotFoundException;
}
