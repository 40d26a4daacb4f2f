/*
 * Pairs one data row with the SQL and parameters built for it, together with the table metadata,
 * and lets the row be persisted after execution. Before an insert runs,
 * updateAutoIncrementRefColumnValues replaces placeholder proxies in the parameter list with
 * values taken from a source row. That source row is the row's parent or, failing that, the only
 * row of the configured source table. The value is computed in
 * updateAutoIncrementRefColumnValuesCore, which a subclass overrides to apply one value to several
 * rows.
 */
package com.drarenor.app.dao;

import com.drarenor.app.data.DWAutoIncrementOption;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;

import java.util.List;

public class DWDataRowSqlInfo extends DWSqlInfo {
    private DWRdbmsMetadata metadata;
    private DWDataRow row;
    /**
     * Stays 0 until setRowIndex is called.
     */
    private int rowIndex;

    public DWDataRowSqlInfo(DWRdbmsMetadata metadata, DWDataRow row, String sql, List<Object> parameters) {
        super(sql, parameters);
        this.metadata = metadata;
        this.row = row;
    }

    public DWRdbmsMetadata getMetadata() {
        return this.metadata;
    }

    public DWDataRow getRow() {
        return this.row;
    }

    /**
     * Null when the row is not attached to a table.
     */
    public String getTableName() {
        DWDataTable dataTable = this.getRow().getDataTable();
        return dataTable == null ? null : dataTable.getName();
    }

    public String getState() {
        return this.row.getState();
    }

    public void persist() {
        this.row.persist();
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    /**
     * Returns the value written for the last proxy replaced. It returns null when the row's table
     * has no auto-increment source or its parameters hold no proxy.
     */
    public Object updateAutoIncrementRefColumnValues(DWDataSetOperationOption option) {
        Object value = null;

        String tableName = this.getTableName();
        DWAutoIncrementOption.DWAutoIncrementSource valueSource = option.getInsertOption().getAutoIncrementOption().getSource(tableName);
        if (valueSource != null) {
            DWDataRow targetRow = this.getRow();
            DWDataRow sourceRow = targetRow.getParentRow();

            List<Object> parameters = this.getParametersAsList();
            for (int i = 0; i < parameters.size(); i++) {
                if (parameters.get(i) instanceof DWAutoIncrementOption.DWAutoIncrementValueProxy) {
                    // The implicit parent is looked up only once a proxy is found and the row has
                    // no explicit parent.
                    if (sourceRow == null) {
                        sourceRow = this.findImplicitParentRow(valueSource);
                    }

                    if (sourceRow == null) {
                        // The proxy is cleared from the parameters before error 13016 is thrown.
                        parameters.set(i, null);
                        throw new DWDataException("13016", String.format("Row(%s) has no parent row or explicit parent more than one!", targetRow));
                    }

                    DWAutoIncrementOption.DWAutoIncrementValueProxy valueProxy = (DWAutoIncrementOption.DWAutoIncrementValueProxy) parameters.get(i);
                    value = this.updateAutoIncrementRefColumnValuesCore(i, sourceRow, valueProxy);
                }
            }
        }

        return value;
    }

    protected Object updateAutoIncrementRefColumnValuesCore(int targetRowRefParameterIndex, DWDataRow sourceRow, DWAutoIncrementOption.DWAutoIncrementValueProxy valueProxy) {
        Object value = valueProxy.applyValue(sourceRow, this.getRow());
        this.getParametersAsList().set(targetRowRefParameterIndex, value);
        return value;
    }

    /**
     * Returns the sole row of the source table in the row's data set; with zero or several rows
     * there is no single parent, so null is returned.
     */
    private DWDataRow findImplicitParentRow(DWAutoIncrementOption.DWAutoIncrementSource valueSource) {
        String sourceTable = valueSource.getSourceTable();
        DWDataRow sourceRow = null;
        DWDataSet dataSet = this.getRow().getDWDataSet();

        DWDataTable table = dataSet.getTable(sourceTable);
        if (table.getRows().size() == 1) {
            sourceRow = table.getRow(0);
        }

        return sourceRow;
    }
}
