/*
 * Builds and fills a nested metadata map kept in a row's "$info" column. Under the "child" key it
 * holds one map per detail table name, and each of those carries sequence info or paging figures.
 * Every getter creates and stores any missing level on first use, so the setters can write without
 * checks, and repeated calls return the same map objects.
 */
package com.drarenor.app.data;

import com.drarenor.app.dao.DWPaginationQueryResult;

import java.util.HashMap;
import java.util.Map;

public final class DWDataRowInfoUtils {
    
    public static final String COLUMN_NAME_ROW_INFO = "$info";
    public static final String INFO_KEY_CHILDS_INFO = "child";
    public static final String INFO_KEY_SEQ_NAME = "seqName";
    public static final String INFO_KEY_MAX_SEQ = "maxSeq";
    public static final String INFO_KEY_ROW_COUNT = "rowCount";
    public static final String INFO_KEY_PAGE_SIZE = "pageSize";
    public static final String INFO_KEY_PAGE_COUNT = "pageCount";
    public static final String INFO_KEY_CURRENT_PAGE = "currentPage";
    
    public static Map<String, Object> getInfoMap(DWDataRow row) {
        // Unchecked cast; a non-map value already stored in "$info" makes this throw
        // ClassCastException.
        Map<String, Object> info = (Map<String, Object>) row.get(COLUMN_NAME_ROW_INFO);
        if (null == info) {
            info = new HashMap<String, Object>();
            row.set(COLUMN_NAME_ROW_INFO, info);
        }
        
        return info;
    }
    
    public static Map<String, Object> getChildsInfoMap(DWDataRow row) {
        Map<String, Object> infoMap = getInfoMap(row);
        
        Map<String, Object> childsMap = (Map<String, Object>) infoMap.get(INFO_KEY_CHILDS_INFO);
        if (null == childsMap) {
            childsMap = new HashMap<String, Object>();
            infoMap.put(INFO_KEY_CHILDS_INFO, childsMap);
        }
        
        return childsMap;
    }
    
    /**
     * For example, setChildSeqInfo(row, "lines", "seq", 12) on an empty row leaves "$info" as
     * {child={lines={seqName=seq, maxSeq=12}}}.
     */
    public static Map<String, Object> getChildInfo(DWDataRow row, String detailTableName) {
        Map<String, Object> childsMap = getChildsInfoMap(row);
        
        Map<String, Object> detailInfo = (Map<String, Object>) childsMap.get(detailTableName);
        if (null == detailInfo) {
            detailInfo = new HashMap<String, Object>();
            childsMap.put(detailTableName, detailInfo);
        }
        
        return detailInfo;
    }
    
    public static Map<String, Object> setChildSeqInfo(DWDataRow row, String detailTableName, String seqName, long maxSeq) {
        Map<String, Object> detailInfo = getChildInfo(row, detailTableName);
        
        detailInfo.put(INFO_KEY_SEQ_NAME, seqName);
        // The long is autoboxed, so readers get a Long back.
        detailInfo.put(INFO_KEY_MAX_SEQ, maxSeq);
        
        return detailInfo;
    }
    
    public static Map<String, Object> setChildPageInfo(DWDataRow row, String detailTableName, DWPaginationQueryResult paginationResult) {
        Map<String, Object> detailInfo = getChildInfo(row, detailTableName);
        
        // Copies the four paging figures, overwriting earlier values for the same table while
        // leaving any sequence keys in place.
        detailInfo.put(INFO_KEY_ROW_COUNT, paginationResult.getRowCount());
        detailInfo.put(INFO_KEY_PAGE_SIZE, paginationResult.getPageSize());
        detailInfo.put(INFO_KEY_PAGE_COUNT, paginationResult.getPageCount());
        detailInfo.put(INFO_KEY_CURRENT_PAGE, paginationResult.getCurrentPage());
        
        return detailInfo;
    }
}
