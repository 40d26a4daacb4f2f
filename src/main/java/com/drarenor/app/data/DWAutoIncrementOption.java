/*
 * Collects auto-increment copy rules. Each source entry pairs a source table with a target table
 * and maps lowercased source columns to target columns, which are checked against the table
 * metadata when the entry is built. addSource merges entries that share a table pair, and
 * getSource finds an entry by its target table. getValues turns each column mapping into a proxy
 * whose applyValue copies one cell from a source row into target rows. The proxy array is built on
 * demand and cached, and it is dropped whenever a mapping is added; the inner classes are
 * non-static and belong to an enclosing option.
 */
package com.drarenor.app.data;

import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 自動遞增新增的相關資料
 */
public class DWAutoIncrementOption  {
    /**
     * 資料來源資訊
     */
    private List<DWAutoIncrementSource> sourceInfos = new ArrayList<>();

    /**
     * 增加來源資料
     * @param sourceTableName 來源表
     * @param targetTableName 目標表
     * @return 來源資料
     */
    public DWAutoIncrementSource addSource(String sourceTableName, String targetTableName){
        return this.addSource(sourceTableName,  null, targetTableName, null);
    }

    /**
     * 增加來源資料
     * @param sourceTableName 來源表
     * @param targetTableName 目標表
     * @param targetColumnName 自動遞增的目標表欄位
     * @return 來源資料
     */
    public DWAutoIncrementSource addSource(String sourceTableName, String targetTableName, String targetColumnName){
        return this.addSource(sourceTableName, null, targetTableName, targetColumnName);
    }

    /**
     * 增加來源資料
     * @param sourceTableName 來源表
     * @param sourceColumnName 自動遞增的來源表欄位
     * @param targetTableName 目標表
     * @param targetColumnName 自動遞增的目標表欄位
     * @return 來源資料
     */
    public DWAutoIncrementSource addSource(String sourceTableName, String sourceColumnName, String targetTableName, String targetColumnName){
        DWAutoIncrementSource newSource = new DWAutoIncrementSource(sourceTableName, sourceColumnName, targetTableName, targetColumnName);
        // Both table names are compared ignoring case, so "Order"/"ITEM" merges into an existing
        // "order"/"item" entry. newSource is always constructed first, so its metadata checks can
        // throw even when a matching entry already exists.
        Optional<DWAutoIncrementSource> currentSourceOptional = this.sourceInfos.stream()
                .filter(i -> i.getSourceTable().equalsIgnoreCase(newSource.getSourceTable()) && i.getTargetTable().equalsIgnoreCase(newSource.getTargetTable()))
                .findFirst();
        DWAutoIncrementSource returnSource;
        if(currentSourceOptional.isPresent()) {
            // The new entry carries exactly one mapping, which is copied into the existing entry.
            // The existing entry is returned, not newSource. If that source column is already
            // mapped, or that target column is already taken, an IllegalArgumentException is
            // thrown.
            returnSource = currentSourceOptional.get().addAllColumnMappings(newSource);
        }else{
            returnSource = newSource;
            this.sourceInfos.add(newSource);
        }
        return returnSource;
    }

    /**
     * 取得來源資料
     * @return 來源資料
     */
    public List<DWAutoIncrementSource> getSources(){
        // The list is read-only, but the entries in it can still gain mappings through
        // addColumnMapping.
        return Collections.unmodifiableList(this.sourceInfos);
    }

    /**
     * 取得指定target table的來源資料
     * @param targetTableName target table 的名稱
     * @return 指定的來源資料
     */
    public DWAutoIncrementSource getSource(String targetTableName){
        // A null name yields null instead of an exception.
        if(targetTableName == null){
            return null;
        }
        Optional<DWAutoIncrementSource> optional = this.sourceInfos.stream()
                .filter(item -> item.getTargetTable().equalsIgnoreCase(targetTableName.toLowerCase()))
                .findFirst();
        return optional.orElse(null);
    }

    /**
     * 自動遞增新增的來源資料
     */
    public class DWAutoIncrementSource{
        /**
         * 來源表
         */
        private String sourceTable;
        /**
         * 目標表
         */
        private String targetTable;
        /**
         * Holds the proxies built lazily by getValues. It is reset to null by addColumnMapping so
         * the cache never misses a mapping.
         */
        private DWAutoIncrementValueProxy[] values = null;
        /**
         * Maps lowercased source columns to lowercased target columns. addColumnMapping keeps both
         * keys and values unique.
         */
        private Map<String, String> columnMappings = new HashMap<>();

        /**
         * 取得來源表
         * @return 來源表
         */
        public String getSourceTable(){
            return this.sourceTable;
        }

        /**
         * 取得目標表
         * @return 目標表
         */
        public String getTargetTable(){
            return this.targetTable;
        }

        /**
         * 來源資料
         * @param sourceTableName 來源表
         * @param targetTableName 目標表
         */
        public DWAutoIncrementSource(String sourceTableName, String targetTableName) {
            this(sourceTableName, null, targetTableName, null);
        }

        /**
         * 來源資料
         * @param sourceTableName 來源表
         * @param targetTableName 目標表
         * @param targetColumnName 自動遞增的目標表欄位
         */
        public DWAutoIncrementSource(String sourceTableName, String targetTableName, String targetColumnName) {
            this(sourceTableName, null, targetTableName, targetColumnName);
        }

        /**
         * 來源資料
         * @param sourceTableName 來源表
         * @param sourceColumnName 自動遞增的來源表欄位
         * @param targetTableName 目標表
         * @param targetColumnName 自動遞增的目標表欄位
         */
        public DWAutoIncrementSource(String sourceTableName, String sourceColumnName , String targetTableName, String targetColumnName) {


            if (sourceTableName == null || sourceTableName.isEmpty()){
                throw new IllegalArgumentException("sourceTableName is null or empty!");
            }
            if (targetTableName == null || targetTableName.isEmpty()){
                throw new IllegalArgumentException("targetTableName is null or empty!");
            }

            //取得sourceTable
            DWRdbmsMetadata sourceMetadata = DWMetadataContainer.get(sourceTableName, DWRdbmsMetadata.class);
            // A null or empty source column falls back to the table's auto-increment column. For
            // example, if the metadata names "id" and no target column is given, the mapping
            // becomes id -> id.
            if(sourceColumnName == null || sourceColumnName.isEmpty()){//沒有指定來源欄位則從自動遞增的欄位取值
                String autoIncrement = sourceMetadata.getAutoIncrement();
                if(autoIncrement == null){
                    throw new DWDataException("13019", String.format("Source table(%s) has no Auto Increment definition!",sourceTableName));
                }
                sourceColumnName = autoIncrement;
            }
            if (!sourceMetadata.hasField(sourceColumnName)) {
                throw new DWDataException("13020", String.format("Source table(%s) has no field(%s) for get Auto Increment value!", sourceTableName, sourceColumnName));
            }

            //取得 targetTable
            if(targetColumnName == null){//沒有指定目標欄位則和來源欄位一樣
                targetColumnName = sourceColumnName;
            }
            DWRdbmsMetadata targetMetadata = DWMetadataContainer.get(targetTableName, DWRdbmsMetadata.class);
            if (!targetMetadata.hasField(targetColumnName)) {
                throw new DWDataException("13021", String.format("Target table(%s) has no field(%s) for apply Auto Increment value!", targetTableName, targetColumnName));
            }

            if(targetTableName == null || targetTableName.isEmpty()){
                throw new IllegalArgumentException("targetTableName is null or empty!");
            }

            if(targetColumnName == null || targetColumnName.isEmpty()){
                throw new IllegalArgumentException("targetColumnName is null or empty!");
            }

            this.sourceTable = sourceTableName;
            this.targetTable = targetTableName;
            // The mapping is stored lowercased, so getSourceTable and getTargetTable keep the
            // caller's casing but column names do not.
            this.addColumnMapping(sourceColumnName, targetColumnName);
        }

        /**
         * 加入其他的來源資料的全部欄位對應
         * @param otherSource 另一筆來源資料
         */
        protected DWAutoIncrementSource addAllColumnMappings(DWAutoIncrementSource otherSource){
            // A null or identical source is a no-op.
            if(otherSource == null || this == otherSource){
                return this;
            }
            Map<String, String> otherSourceMappings = otherSource.getColumnMappings();
            // Mappings are added one at a time. If a later one conflicts, the earlier ones stay
            // added when the exception propagates.
            for(Map.Entry<String,String> item: otherSourceMappings.entrySet()){
                this.addColumnMapping(item.getKey(), item.getValue());
            }
            return this;
        }

        /**
         * 增加一組對應來源和目標欄位
         * @param sourceColumnName 來源欄位
         * @param targetColumnName 目標欄位
         * @return 來源資料
         */
        public DWAutoIncrementSource addColumnMapping(String sourceColumnName, String targetColumnName){
            if(sourceColumnName == null || sourceColumnName.isEmpty()){
                throw new IllegalArgumentException("sourceColumnName is null or empty!");
            }
            if(targetColumnName == null || targetColumnName.isEmpty()){
                throw new IllegalArgumentException("targetColumnName is null or empty!");
            }
            // Names are lowercased, so "ID" and "id" count as the same column in the duplicate
            // checks below and in later row access.
            sourceColumnName = sourceColumnName.toLowerCase();
            targetColumnName = targetColumnName.toLowerCase();
            if( this.columnMappings.containsKey(sourceColumnName)){
                throw new IllegalArgumentException(String.format("source column name(%s) is already exist!",sourceColumnName));
            }

            // Each target column may receive only one source. The loop only finds the source that
            // holds it, for the message.
            if( this.columnMappings.containsValue(targetColumnName)){
                String existingMappingSource = null;
                for(Map.Entry<String, String> item :  this.columnMappings.entrySet()){
                    if(item.getValue().equals(targetColumnName)){
                        existingMappingSource = item.getKey();
                    }
                }
                throw new IllegalArgumentException(String.format("target column name(%s) is already mapping to source column name(%s)!",targetColumnName, existingMappingSource));
            }
            // The cache is invalidated so the next getValues includes this mapping.
            if (values != null) {
                values = null;
            }
            this.columnMappings.put(sourceColumnName, targetColumnName);
            return this;
        }

        /**
         * 取得來源和目標欄位的對應關係
         * @return 對應關係
         */
        public Map<String, String> getColumnMappings(){
            return Collections.unmodifiableMap(columnMappings);
        }


        /**
         * 取得來源和目標欄位的資料
         * @return 來源和目標欄位的資料
         */
        public DWAutoIncrementValueProxy[] getValues() {
            if(values == null){

                // Array order follows HashMap iteration, not the order in which mappings were
                // added.
                values = new DWAutoIncrementValueProxy[this.columnMappings.size()];
                int i = 0;
                for(Map.Entry<String,String> item :  this.columnMappings.entrySet()){
                    DWAutoIncrementValueProxy value = new DWAutoIncrementValueProxy(this, item.getKey(), item.getValue());
                    values[i++]=value;
                }
            }
            // The cached array itself is returned, so all callers share and can modify the same
            // instances until the next mapping resets it.
            return values;
        }
    }
    /**
     * 自動遞增單一來源和目標欄位的資料
     */
    public class DWAutoIncrementValueProxy {
        /**
         * The owning entry supplies the table names that applyValue checks rows against.
         */
        private DWAutoIncrementSource owner;
        private String sourceColumn;
        private String targetColumn;

        DWAutoIncrementValueProxy(DWAutoIncrementSource owner, String sourceColumnName, String targetColumnName ){
            this.owner = owner;
            this.sourceColumn = sourceColumnName;
            this.targetColumn = targetColumnName;
        }

        /**
         * 來源欄位
         * @return 來源欄位名稱
         */
        public String getSourceColumn(){
            return this.sourceColumn;
        }

        /**
         * 目標欄位
         * @return 目標欄位名稱
         */
        public String getTargetColumn(){
            return this.targetColumn;
        }


        /**
         * 來源資料更新到目標資料
         * @param sourceRow 來源資料
         * @param targetRow 目標資料
         * @return 帶入的來源資料值
         */
        public Object applyValue(DWDataRow sourceRow, DWDataRow targetRow){
            // A single target row is wrapped into a one-element list.
            return applyValue(sourceRow, Collections.singletonList(targetRow));
        }

        /**
         * 來源資料更新到目標資料
         * @param sourceRow 來源資料
         * @param targetRows 目標資料
         * @return 帶入的來源資料值
         */
        public Object applyValue(DWDataRow sourceRow, List<DWDataRow> targetRows){

            String sourceRowTableName = sourceRow.getDataTable().getName();
            // targetRows must be non-empty, since get(0) throws on an empty list. Only the first
            // target row's table is checked.
            String targetRowTableName = targetRows.get(0).getDataTable().getName();
            if(!this.owner.sourceTable.equalsIgnoreCase(sourceRowTableName)){
                throw new IllegalArgumentException(String.format("target row(%s) table is (%s), but the auto increment source table is (%s)!",targetRows.get(0),sourceRowTableName,this.owner.sourceTable));
            }
            if(!this.owner.targetTable.equalsIgnoreCase(targetRowTableName)){
                throw new IllegalArgumentException(String.format("target row(%s) table is (%s), but the auto increment target table is (%s)!",targetRows.get(0),targetRowTableName,this.owner.targetTable));
            }

            // The value is read once and the same object is set on every target row. The parallel
            // stream means set calls on different rows run concurrently and in no defined order.
            Object sourceCellValue = sourceRow.get(this.sourceColumn);
            targetRows.stream().parallel()
                    .forEach(row-> row.set(this.targetColumn, sourceCellValue));
            // The copied value is returned, which may be null if the source cell is empty.
            return sourceCellValue;
        }
    }
}
