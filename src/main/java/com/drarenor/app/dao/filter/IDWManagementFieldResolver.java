package com.drarenor.app.dao.filter;

import java.util.List;

/**
 * Management Field Resolver<br/>
 * 可指定資料新增或更新時所需自動塞入的管理欄位值<br/>
 *
 */
public interface IDWManagementFieldResolver {

    /**
     * 取得所有需新增的row column<br/>
     *
     * @return 新增管理欄位
     */
    String[] getInsertFields();

    /**
     * 取得所有需更新的row column<br/>
     *
     * @return 更新管理欄位
     */
    String[] getUpdateFields();

    /**
     * 取得對應的值<br/>
     *
     * @param fieldName 所詢問的欄位名稱
     * @return 管理欄位的值
     */
    Object getFieldValue(String fieldName);

    /**
     * The insert values must follow the order of getInsertFields, because the SQL filter pairs
     * them with generated placeholders by position.
     */
    List<Object> getInsertFieldValues();
    List<Object> getUpdateFieldValues();
}
