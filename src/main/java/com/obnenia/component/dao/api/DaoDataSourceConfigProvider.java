/*
 * Contract for a bean that reports whether DAO snake_case column names map to camelCase Java
 * names.
 */
package com.obnenia.component.dao.api;

public interface DaoDataSourceConfigProvider {
    String BEAN_NAME = "daoDataSourceConfigProvider";
    String DAO_UNDER_SCORE_2_CAMEL_CASE_KEY = "dwDaoUnderScoreToCamelCase";

    /**
     * 取得Dao has_under_score 轉 JAVA方式命名
     *
     * @return 回傳結果值
     */
    Boolean getDaoUnderScoreToCamelCase();
}
