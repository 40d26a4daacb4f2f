/*
 * Root of a tables-and-rows structure that can also be presented as a plain map. The map is built
 * lazily by one converter shared by all instances. That converter is a Spring bean when the
 * context has one under the "DWDataSetConverter" id, and a DWDataSetTableRowReferenceConverter
 * otherwise. Rows signal changes through setDirty, and getSourceMap rebuilds the map only when
 * that flag is set.
 */
package com.drarenor.app.data;

import com.drarenor.app.data.exceptions.DWDataTableNotFoundException;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DWDataSet implements Serializable {
    
    private static final String DEFAULT_CONVERTER_BEAN_ID = "DWDataSetConverter";

    private static DWDataSetConverter mapConverter;
    
    static {
        if(SpringContextUtils.containsBean(DEFAULT_CONVERTER_BEAN_ID)) {
            mapConverter = (DWDataSetConverter) SpringContextUtils.getBean(DEFAULT_CONVERTER_BEAN_ID);
        }
        else {
            mapConverter = new DWDataSetTableRowReferenceConverter();
        }
    }
    
	private DWDataTableCollection tables;
	private Map<String, Object> sourceMap;
	/**
	 * Starts true while sourceMap is null, so a new dataset returns null from getSourceMap until
	 * something calls setDirty.
	 */
	private boolean syncDataSetToMap = true;

	public DWDataSet() {
		this.tables = new DWDataTableCollection(this);
	}
	
	protected void setDirty() {
		// syncDataSetToMap : true means DWDataSet has nothing new for sync with sourceMap.
		// syncDataSetToMap : false means DWDataSet has something modification for sync with sourceMap. 
		this.syncDataSetToMap = false;
	}

	public DWDataTableCollection getTables() {
		// Re-attaches this dataset as owner on every access.
		this.tables.setOwner(this);
		return this.tables;
	}

	public DWDataTable getTable(String name) {
		return getTable(name, true);
	}
	
	/**
	 * Linear search with exact, case-sensitive name matching, where the first table with that name
	 * wins.
	 */
	public DWDataTable getTable(String name, boolean throwExceptionIfNotFound) {
		DWDataTable targetTable = null;
		for (DWDataTable dt : this.getTables()) {
			if (dt.getName().equals(name)) {
				targetTable = dt;
				break;
			}
		}
		
		if(targetTable == null && throwExceptionIfNotFound) {
			throw new DWDataTableNotFoundException(name);
		}
		
		return targetTable;
	}
	
	public Map<String, Object> getSourceMap() {
		this.synchronizeToSourceMap();
		return sourceMap;
	}
	
	public void synchronizeToSourceMap() {
		if(!this.syncDataSetToMap) {
		    this.sourceMap = mapConverter.toMap(this);
		    this.syncDataSetToMap = true;
		}
	}

	@Deprecated
	public Map<String, Object> synchronizeToSourceMap(DWDataTable dataTable, List<Map<String, Object>> syncList) {
	    return null;
	}
	
	public DWDataTable newTable(String name) {
		final DWDataTable table = new DWDataTable(name);
		this.tables.add(table);
		return table;
	}

	public boolean containsTable(String name){
		return this.tables.contains(name);
	}
}
