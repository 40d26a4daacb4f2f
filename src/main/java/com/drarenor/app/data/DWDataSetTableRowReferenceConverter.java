/*
 * Turns a DWDataSet into a plain map keyed by table name, each value a list of row maps copied
 * from the rows' source data, with nested row collections expanded recursively into lists of maps.
 * Within each collection removed rows are written before current rows, and rows that have a parent
 * row are left out unless the collection is a DWReferenceDataRowCollection. Custom column settings
 * are gathered under "$custFieldsConfig".
 */
package com.drarenor.app.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DWDataSetTableRowReferenceConverter implements DWDataSetConverter {

	@Override
	public Map<String, Object> toMap(DWDataSet dataset) {
		Map<String, Object> syncMap = new HashMap<String, Object>();
		Map<String, Object> custTableColumnsMap = new HashMap<String, Object>();
		for(DWDataTable tb : dataset.getTables()) {
			String tableName = tb.getName();
			List<Map<String, Object>> tableRowList = new ArrayList<Map<String, Object>>();
			syncMap.put(tableName, tableRowList);
			
			//设置自定义字段的配置
			Map<String, Object> custColumnsMap = tb.getCustColumns();
			// A table's custom column settings are copied only when its custColumns map holds an
			// entry keyed by the table's own name.
			if(custColumnsMap != null && custColumnsMap.containsKey(tableName)) {
				custTableColumnsMap.put(tableName, custColumnsMap.get(tableName));
			}
			
			synchronizeToSourceMap(tb.getRows(), tableRowList);
		}
		
		//如果配置信息存在，则进行添加
		if(custTableColumnsMap != null && custTableColumnsMap.size() > 0) {
			// The key is added only when at least one table contributed settings, so a dataset
			// without any has no "$custFieldsConfig" entry.
			syncMap.put("$custFieldsConfig", custTableColumnsMap);
		}
		return syncMap;
	}
	
	/**
	 * 将DWDataTable对应的DWDataRowCollection同步至tableRowList。
	 * @param rowCollection
	 * @param tableRowList
	 */
	protected void synchronizeToSourceMap(DWDataRowCollection rowCollection, List<Map<String, Object>> tableRowList) {
		// Removed rows are walked first, so in each output list deletions precede the collection's
		// current rows.
		Iterator<DWDataRow> removedRows = rowCollection.getIteratorOfRemovedRows();
		boolean isReferenceRow = rowCollection instanceof DWReferenceDataRowCollection;
		while (removedRows.hasNext()) {
			synchronizeToSourceMap(isReferenceRow, removedRows.next(), tableRowList);
		}
		
		for(DWDataRow row : rowCollection) {
			synchronizeToSourceMap(isReferenceRow, row, tableRowList);
		}
	}
	
	/**
	 * 将单一Row同步至rawDataList中
	 * @param isReferenceRow
	 * @param processRow
	 * @param rawDataList
	 */
	protected void synchronizeToSourceMap(boolean isReferenceRow, DWDataRow processRow, List<Map<String, Object>> rawDataList) {
		if (isReferenceRow || processRow.getParentRow() == null) {
		    Map<String, Object> rawData = getRawDataMap(processRow.getSourceData());
		    rawDataList.add(rawData);
		}
	}
	
	protected Map<String, Object> getRawDataMap(Map<String, Object> rowSourceData) {
		// Copies the source data so replacing nested collections below leaves the row's own map
		// unchanged; each DWDataRowCollection value becomes a list built by the same
		// removed-then-current, parent-filtered walk.
		Map<String, Object> rawMap = new DWRowHashMap();
		rawMap.putAll(rowSourceData);
		for(Map.Entry<String, Object> item : rawMap.entrySet()) {
			if(item.getValue() instanceof DWDataRowCollection) {
				List<Map<String, Object>> childRowRawDataList = new ArrayList<Map<String, Object>>();
				synchronizeToSourceMap((DWDataRowCollection) item.getValue(), childRowRawDataList);
				rawMap.put(item.getKey(), childRowRawDataList);
			}
		}
		return rawMap;
	}
}
