package com.drarenor.app.dao;

import java.util.ArrayList;

import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;

/**
 * The statements of one data set, one per changed row, in the order they run.
 */
public class DWDataSetSqlInfo extends ArrayList<DWDataRowSqlInfo> {
    private static final long serialVersionUID = 1L;

    /**
     * The list starts empty; the dialect adds the statements of the data set's rows.
     */
    public DWDataSetSqlInfo(DWDataSet dataset, DWDataSetOperationOption option) {
        // Neither argument is read or kept here. Statements run in the order they are added.
        super();
    }
}
