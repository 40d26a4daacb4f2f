/*
 * Contract for a bean that switches data sources for the given tenant ids and returns a map of
 * outcomes and reasons.
 */
package com.obnenia.component.dao.api;

import java.util.List;
import java.util.Map;

public interface DaoUpdateTenantDataSource {
    String BEAN_NAME = "daoUpdateTenantDataSource";

    /**
     * 執行更換DataSource的動作
     *
     * @param tenantIds 指定租戶Id
     * @return 返回的結果包含執行成功或是失敗以及原因的Map
     */
    Map<String, Object> execute(List<String> tenantIds) throws Exception;
}
