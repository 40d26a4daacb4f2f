package com.obnenia.component.dao.api;

import java.util.Map;

/**
 * 取得Request Context內Dao的相關資源
 */
public interface DaoRequestContextProvider {
    /**
     * Bean name under which the request-scoped profile and operation-log maps are looked up.
     */
    String BEAN_NAME = "daoRequestContextProvider";

    /**
     * 取得服務用戶授權資訊，以及呼叫服務所需參數
     *
     * @return 服務用戶授權資訊，以及呼叫服務所需參數
     */
    Map<String, Object> getProfile();

    /**
     * 取得操作記錄集合
     *
     * @return 操作記錄集合
     */
    Map<String, Object> getOperateLog();

}
