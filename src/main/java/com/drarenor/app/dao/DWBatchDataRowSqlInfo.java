/*
 * Collects the rows that share one SQL statement run as a batch. The first row comes from the
 * constructor, and each addBatch call appends another row with its parameter list after checking
 * that its parameter count and column-name order match the first row. The parameter lists are
 * handed out for execution either as a two-dimensional array or as the live list. Afterwards,
 * setGeneratedKeys writes keys back into the rows by position and persist is called on every row.
 * Auto-increment reference values are resolved once for the whole batch and copied into each row's
 * parameters.
 */
package com.drarenor.app.dao;

import com.drarenor.app.data.DWAutoIncrementOption;
import com.drarenor.app.data.DWDataOptimisticLockingInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DWBatchDataRowSqlInfo extends DWDataRowSqlInfo {
    private List<DWDataRow> batchRows;
    private List<List<Object>> batchRowParameters;
    private List<String> columnNameMappingList;
    private List<DWDataOptimisticLockingInfo> batchRowLockingInfoList;
    private boolean hasLockingInfo = false;

    public DWBatchDataRowSqlInfo(DWRdbmsMetadata metadata, int totalRowCount, DWDataRow row, String sql, List<Object> parameters, List<String> columnNameMappingList, DWDataOptimisticLockingInfo lockingInfo) {
        super(metadata, row, sql, parameters);

        // A non-positive count only falls back to an initial list capacity of 10; the lists still
        // grow past it.
        if (totalRowCount <= 0) {
            totalRowCount = 10;
        }
        this.batchRows = new ArrayList<>(totalRowCount);
        this.batchRowParameters = new ArrayList<>(totalRowCount);
        this.batchRowLockingInfoList = new ArrayList<>(totalRowCount);

        // The first row and its parameters sit at index 0, so every later row is checked against
        // them.
        this.batchRows.add(row);
        this.batchRowParameters.add(parameters);
        this.batchRowLockingInfoList.add(lockingInfo);
        this.columnNameMappingList = columnNameMappingList;

        if (lockingInfo != null) {
            this.hasLockingInfo = true;
        }
    }

    public boolean hasLockingInfo(){
        return this.hasLockingInfo;
    }

    public void addBatch(DWDataRow row, List<Object> parameters,List<String> columnNameMappingList) {
        // Each row must carry as many parameters as the first row; for example, a first row with 3
        // parameters makes a row with 2 fail with "expected 3, was given 2".
        if (this.batchRowParameters.size() > 0 && this.batchRowParameters.get(0).size() != parameters.size()) {
            throw new DWDataException("Wrong number of parameters: expected " + this.batchRowParameters.get(0).size() + ", was given " + parameters.size());
        }

        // Names are compared position by position only when both mapping lists have the same
        // length. In the message, i is the 1-based column position and the row number is the
        // 1-based index the new row would take, so with 2 rows already held it reports row 3.
        if(this.columnNameMappingList.size() == columnNameMappingList.size()){
            // 開始比對columns mapping isn't the same
            int i=1;
            Iterator<String> firstRowColumns = this.columnNameMappingList.iterator();
            Iterator<String> otherRowColumns = columnNameMappingList.iterator();

            while (firstRowColumns.hasNext()) {
                String firstRowColumnName = firstRowColumns.next();
                String otherRowColumnName = otherRowColumns.next();
                if(!firstRowColumnName.equals(otherRowColumnName)) {
                    throw new DWDataException("Wrong seq." + i + " of parameters: expected " + firstRowColumnName + ", was given "
                            + otherRowColumnName + " at row " + (this.batchRows.size()+1));
                } else {
                    i++;
                }
            }
        }

        this.batchRows.add(row);
        this.batchRowParameters.add(parameters);

    }

    public void addBatch(DWDataRow row, List<Object> parameters,List<String> columnNameMappingList, DWDataOptimisticLockingInfo lockingInfo) {
        addBatch(row, parameters, columnNameMappingList);
        this.batchRowLockingInfoList.add(lockingInfo);
    }

    public void setGeneratedKeys(List<Object> generatedKeys) {
        if (this.batchRows.size() == 0) {
            return;
        }

        // Key n is written to row n in insertion order, so generatedKeys needs at least one entry
        // per row or List.get throws. The column written is the metadata's auto-increment field.
        int index = 0;
        String autoIncrementFieldName = this.getMetadata().getAutoIncrement();
        for (DWDataRow row : this.batchRows) {
            row.set(autoIncrementFieldName, generatedKeys.get(index++));
        }
    }

    public int getRowCount() {
        return this.batchRows.size();
    }

    public DWDataOptimisticLockingInfo getLockingInfo(int rowIndex) {
        return this.batchRowLockingInfoList.get(rowIndex);
    }

    /**
     * Turns each row's parameter list into an array, one inner array per row; for example, 3 rows
     * of 2 parameters become Object[3][2], the shape QueryRunner.batch takes.
     */
    public Object[][] getBatchParameters() {
        return this.batchRowParameters.stream().map(item -> item.toArray()).toArray(Object[][]::new);
    }

    /**
     * Returns the internal list itself, so changes made through it alter the batch.
     */
    public List<List<Object>> getBatchParametersAsList() {
        return this.batchRowParameters;
    }

    @Override
    public void persist() {
        this.batchRows.stream().forEach(DWDataRow::persist);
    }

    @Override
    protected Object updateAutoIncrementRefColumnValuesCore(int targetRowRefParameterIndex, DWDataRow sourceRow, DWAutoIncrementOption.DWAutoIncrementValueProxy valueProxy) {
        // The value is computed once from the source row and all batch rows, then the same value
        // is written at the given parameter index of every row.
        Object value = valueProxy.applyValue(sourceRow, this.batchRows);

        for (List<Object> singleRowParameters : this.batchRowParameters) {
            singleRowParameters.set(targetRowRefParameterIndex, value);
        }

        return value;
    }
}
