package com.drarenor.app.dao.filter;

import com.drarenor.app.data.IDWSQLOptions;

/**
 * 對操作結果進行過濾欄位<br/>
 *
 */
public interface IDWResultSetFilter {

    /**
     * 進行過濾<br/>
     *
     * @param target 傳回List 或 Map 物件
     * @param options option 物件
     */
    <T> void doFilter(T target, IDWSQLOptions options);

}
