/*
 * Contract for a bean that switches to the named data source and reports the outcome as a Spring
 * ResponseEntity.
 */
package com.obnenia.component.dao.api;

import org.springframework.http.ResponseEntity;

public interface DaoUpdateDataSource {
    String BEAN_NAME = "daoUpdateDataSource";

    /**
     * 執行更換DataSource的動作
     *
     * @param dataSourceName 指定Datasource名稱
     * @return ResponseEntity物件
     */
    ResponseEntity<Object> execute(String dataSourceName) throws Exception;
}
