/*
 * Resolves a module name, either for the current request or from a class loader.
 */
package com.obnenia.component.dao.api;

/**
 * Question: 当前请求所属的模块名称获取
 */
public interface CurrentModuleNameProvider {
    String get();
    String get(ClassLoader classLoader);
}
