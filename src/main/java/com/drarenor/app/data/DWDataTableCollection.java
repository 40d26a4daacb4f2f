/*
 * Keeps a dataset's tables in a ConcurrentHashMap keyed by exact table name, so iteration and
 * getNames follow no set order. The first table added to an empty collection becomes the primary
 * table. Adding and removing set or clear each table's owner and mark the owning dataset dirty,
 * while renames arrive from DWDataTable.setName through onTableRename, which re-keys the map.
 */
package com.drarenor.app.data;

import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.data.exceptions.DWDataTableDuplicateException;
import com.drarenor.app.data.exceptions.DWDataTableNotFoundException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * 为 Dataset 定义 Table 集合操作结构。
 */
public class DWDataTableCollection implements Iterable<DWDataTable>, Serializable {
	/**
	 * Transient like the table's owner link; the no-argument constructor leaves this and tables
	 * null, while the protected constructor sets both.
	 */
	private transient DWDataSet dataSet;
	
	/**
	 * 主数据表
	 */
	private DWDataTable primaryTable;
	
	private ConcurrentHashMap<String, DWDataTable> tables;
	
	public DWDataTableCollection() { }
	
	protected DWDataTableCollection(DWDataSet owner) {
		this.dataSet = owner;
		this.tables = new ConcurrentHashMap<>();
	}
	
	protected void setOwner(DWDataSet dataSet) {
		this.dataSet = dataSet;
	}
	
	protected DWDataSet getOwner() {
		return this.dataSet;
	}
	
	/**
	 * Get a table by name in the collection.
	 * @param tableName The name of the Table.
	 * @return The Table with the specified name.
	 */
	public DWDataTable get(String tableName) {
		if (tableName == null || tableName.isEmpty()) { 
			throw new IllegalArgumentException("tableName is null or empty!");
		}
		
		// Unlike contains, an absent name throws DWDataTableNotFoundException instead of returning
		// null; matching is case-sensitive.
		if (!this.tables.containsKey(tableName)) {
			throw new DWDataTableNotFoundException(tableName);
		}
		
		return this.tables.get(tableName);
	}
	
	/**
	 * 取主数据表
	 * @return 返回主数据表
	 */
	public DWDataTable getPrimaryTable() {
	    return this.primaryTable;
	}
	
	public String[] getNames() {
		Set<String> keys = this.tables.keySet();
		return keys.toArray(new String[keys.size()]);
	}
	
	public DWDataTableCollection add(DWDataTable dataTable) {
		if (dataTable == null) {
			throw new IllegalArgumentException("dataTable is null!");
		}
		
		String name = dataTable.getName();
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("dataTable's name is null or empty!");
		}
		
		if (this.tables.containsKey(name)) {
			throw new DWDataTableDuplicateException(name);
		}
		
		dataTable.setOwner(this);
		this.tables.put(name, dataTable);
		
		// The primary table is picked whenever an add leaves exactly one table; remove does not
		// reset it.
		if (this.tables.size() == 1) {
		    primaryTable = dataTable;
		}
		
		// Marking the dataset dirty requires this collection to have an owner.
		this.getOwner().setDirty();
		return this;
	}
	
	public DWDataTable remove(String name) {
		if (name == null || name.isEmpty()) {
			throw new DWDataException("dataTable's name is null or empty!");
		}
		
		// Returns null and changes nothing when no table has that name; a removed table loses its
		// owner, so its later renames no longer touch this map.
		DWDataTable table = this.tables.remove(name);
		if (table != null) {
			table.setOwner(null);
			this.getOwner().setDirty();
		}
		
		return table;
	}

	protected void onTableRename(DWDataTable target, String newName) {
		if (newName == null || newName.isEmpty()) {
			throw new IllegalArgumentException("newName is null or empty!");
		}
		
		if (this.tables.containsKey(newName)) {
			throw new DWDataTableDuplicateException(newName);
		}
		
		// target.getName() still returns the old name here because setName assigns its field only
		// after this call returns.
		this.tables.remove(target.getName());
		this.tables.put(newName, target);
	}
	
	@Override
	public Iterator<DWDataTable> iterator() {
		return this.tables.values().iterator();
	}
	
	public Stream<DWDataTable> stream() {
		return this.tables.values().stream();
	}
	
	/**
	 * Check if contains a table with the specified name.
	 * @param name The name of the Table to be checked.
	 * @return If exists, return true, otherwise return false.
	 */
	public boolean contains(String name) {
		return this.tables.containsKey(name);
	}
	
	/**
	 * 取Table数量
	 * @return 返回Table数量
	 */
	public int size() {
		return this.tables.size();
	}

    public void clear() {
        // Empties the map only; table owners, the primary table and the dataset's dirty flag are
        // left as they were.
        this.tables.clear();
    }
}
