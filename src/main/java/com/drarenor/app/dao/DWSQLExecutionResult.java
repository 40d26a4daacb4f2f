package com.drarenor.app.dao;

import com.drarenor.app.data.DWDataRowState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DWSQLExecutionResult {
    /**
     * The operation keys reuse the row-state operation names, so a catalog key equals the
     * operation string of a row change.
     */
    private static final String CATALOG_INSERT = DWDataRowState.CREATE_OPERATION;
    private static final String CATALOG_UPDATE = DWDataRowState.UPDATE_OPERATION;
    private static final String CATALOG_DELETE = DWDataRowState.DELETE_OPERATION;

    /**
     *
     * TableName,<OperationCatalog,count of affected rows>
     *
     */
    private Map<String, Map<String, Integer>> countInfo;

    /**
     * tablename,auto generated keys
     */
    private Map<String, List<Object>> generatedKeys;

    /**
     * primary table (the first table counted)
     */
    private String primaryTable;

    public DWSQLExecutionResult() {
        this.countInfo = new HashMap<>();
        this.generatedKeys = new HashMap<>();
        this.primaryTable = null;
    }

    public void addInsertCount(String tableName, int count) {
        addCount(tableName,CATALOG_INSERT,count);
    }

    public void addUpdateCount(String tableName, int count) {
        addCount(tableName, CATALOG_UPDATE, count);
    }

    public void addDeleteCount(String tableName, int count) {
        addCount(tableName,CATALOG_DELETE,count);
    }

    /**
     * Shared by the three add methods; repeated calls for the same table and operation add up
     * rather than replace.
     */
    private void addCount(String tableName, String catalog, int count) {
        if(tableName == null || tableName.isEmpty()){
            throw new IllegalArgumentException("tableName is null or empty!");
        }
        // Lower-casing here and in every getter keeps lookups case-insensitive.
        tableName = tableName.toLowerCase();

        // The map is empty only before the first successful call, so the primary table is fixed by
        // the first count and never changes later; generated keys play no part in choosing it.
        if(countInfo.size() == 0) {
            this.primaryTable = tableName;
        }

        Map<String,Integer> catalogCountInfo = countInfo.get(tableName);
        if(catalogCountInfo == null) {
            catalogCountInfo = new HashMap<>();
            countInfo.put(tableName,catalogCountInfo);
        }

        // Seeds the operation with 0 so the addition below has a value to start from.
        if(!catalogCountInfo.containsKey(catalog)) {
            catalogCountInfo.put(catalog,0);
        }

        // The count is added as given, with no check on sign.
        int currentCount = catalogCountInfo.get(catalog) + count;
        catalogCountInfo.put(catalog,currentCount);
    }

    public void addGeneratedKeys(String tableName, List<Object> keys) {
        if(tableName == null || tableName.isEmpty()){
            throw new IllegalArgumentException("tableName is null or empty!");
        }
        // A null key list is ignored without error, but only after the table name has passed the
        // check.
        if(keys == null){
            return;
        }

        tableName = tableName.toLowerCase();

        List<Object> currentKeys = generatedKeys.get(tableName);
        if(currentKeys == null) {
            currentKeys = new ArrayList<>();
            generatedKeys.put(tableName,currentKeys);
        }
        // Keys for a table build up across calls in arrival order; duplicates are kept.
        currentKeys.addAll(keys);
    }

    public List<Object> getGeneratedKeys(String tableName) {
        if(tableName == null || tableName.isEmpty()){
            throw new IllegalArgumentException("tableName is null or empty!");
        }

        // An unknown table yields an empty immutable list instead of null.
        if(!generatedKeys.containsKey(tableName.toLowerCase())){
            return Collections.emptyList();
        }

        // Returns the stored list itself, so the caller sees keys added later.
        return generatedKeys.get(tableName.toLowerCase());
    }

    public Map<String, List<Object>> getGeneratedKeys() {
        // Read-only view of the map only; the key lists inside are still the stored lists.
        return Collections.unmodifiableMap(generatedKeys);
    }

    /**
     * 取回即有表的相关是否资料，若为insert则为新增笔数；若为upadte则为修改笔数；若为delete则为删除笔数。<br/>
     * 注意:本方法只获取执行的主表的数据，也就是第一条执行的sql语句。
     */
    public int getCount() {
        // Sums all operations of the primary table, and gives -1 if nothing has been counted yet,
        // because the primary table is then null.
        return getCountByTable(this.primaryTable);
    }

    /**
     * 取回即有表的insert笔数。
     * 注意:本方法只获取执行的主表的数据，也就是第一条执行的sql语句。
     *
     */
    public int getInsertCount() {
        return getCountByTableCatalog(this.primaryTable,CATALOG_INSERT);
    }

    /**
     * 取回即有表的update笔数。
     * 注意:本方法只获取执行的主表的数据，也就是第一条执行的sql语句。
     *
     */
    public int getUpdateCount() {
        return getCountByTableCatalog(this.primaryTable,CATALOG_UPDATE);
    }

    /**
     * 取回即有表的delete笔数。
     * 注意:本方法只获取执行的主表的数据，也就是第一条执行的sql语句。
     *
     */
    public int getDeleteCount() {
        return getCountByTableCatalog(this.primaryTable,CATALOG_DELETE);
    }

    /**
     * 取回指定table、catalog的笔数。
     */
    private int getCountByTableCatalog(final String tableName, final String catalog) {
        // -1 marks "no data": null or empty name, an unknown table, or a known table that never
        // saw this operation.
        if(tableName == null || tableName.isEmpty()){
            return -1;
        }

        if(!countInfo.containsKey(tableName.toLowerCase())){
            return -1;
        }

        Integer count = countInfo.get(tableName.toLowerCase()).get(catalog);
        if(count == null){
            return -1;
        }
        return count;
    }

    /**
     * 取回本次执行影响的所有表的相关资料笔数
     */
    public int getAllTablesCount() {
        int totalCount = 0;
        for(Map.Entry<String,Map<String,Integer>> item : countInfo.entrySet()){
            // Adds up every operation of every table, so an insert of 3 and an update of 2 on one
            // table add 5.
            totalCount += item.getValue().values().stream().mapToInt(Integer::intValue).sum();
        }
        return totalCount;
    }

    /**
     * 取回指定表的相关资料笔数
     * @param tableName  table的名称
     */
    public int getCountByTable(final String tableName) {
        if(tableName == null || tableName.isEmpty()){
            return -1;
        }

        if(!countInfo.containsKey(tableName.toLowerCase())){
            return -1;
        }
        // For a known table, the result is the sum of its insert, update and delete counts.
        return countInfo.get(tableName.toLowerCase()).values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * 取回指定表的相关资料笔数
     * @param tableName  table的名称
     */
    public int getTotalCountByTable(final String tableName) {
        if(tableName == null || tableName.isEmpty()){
            return -1;
        }

        if(!countInfo.containsKey(tableName.toLowerCase())){
            return -1;
        }
        // Computes exactly what getCountByTable computes.
        return countInfo.get(tableName.toLowerCase()).values().stream().mapToInt(Integer::intValue).sum();
    }

}
