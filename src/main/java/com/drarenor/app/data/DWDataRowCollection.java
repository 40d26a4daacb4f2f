/*
 * Keeps the rows of one table in two lists: live rows in insertion order, and rows taken out by
 * delete, which are kept so their delete state can still be read through getIteratorOfRemovedRows.
 * Rows are created through newRow, which appends them and marks the owning dataset dirty, and
 * importRowOrgDatas builds rows from plain maps the same way. delete moves a row from the live
 * list to the removed list and stamps it "D". recovery moves it back with a new state, and persist
 * drops a removed row once its state is managed again.
 */
package com.drarenor.app.data;

import com.drarenor.app.data.exceptions.DWDataInvalidOperationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class DWDataRowCollection implements Serializable, Iterable<DWDataRow> {
	/**
	 * Transient, so after Java deserialization it is null until setOwner is called, and getDataSet
	 * then yields null.
	 */
	private transient DWDataTable dataTable;
	private List<DWDataRow> rows;
	private List<DWDataRow> removedRows;

	protected DWDataRowCollection(DWDataTable owner) {
		this.dataTable = owner;
		this.rows = new ArrayList<>();
		this.removedRows = new ArrayList<>();
	}
	
	protected DWDataRowCollection(DWDataTable owner, List<Map<String, Object>> orgRows) {
		this(owner);
		this.importRowOrgDatas(orgRows);
	}
	
	protected Collection<DWDataRow> importRowOrgDatas(List<Map<String, Object>> orgRows) {
		return importRowOrgDatas(orgRows, null);
	}
	
	/**
	 * Each map goes through newRow, so every imported row is already in the live list before its
	 * data is loaded, and the parent is set before importOrgData runs. Returns only the rows made
	 * in this call, or an empty list for null input.
	 */
	protected Collection<DWDataRow> importRowOrgDatas(List<Map<String, Object>> orgRows, DWDataRow parentRow) {
		if(orgRows == null) {
			return Collections.emptyList();
		}
		
		List<DWDataRow> newRows = new ArrayList<>();
		for(Map<String, Object> orgRow : orgRows) {
			DWDataRow newRow = newRow();
			newRow.setParentRow(parentRow);
			newRow.importOrgData(orgRow);
			newRows.add(newRow);
		}
		
		return newRows;
	}

	public DWDataRow get(int index) {
		return this.rows.get(index);
	}

	protected void setOwner(DWDataTable dataTable) {
		this.dataTable = dataTable;
	}
	
	protected DWDataTable getOwner() {
		return this.dataTable;
	}
	
	/**
	 * Walks from table to table collection to dataset, returning null as soon as a link is
	 * missing.
	 */
	protected DWDataSet getDataSet() {
		if(dataTable == null) {
			return null;
		}
		
		DWDataTableCollection dataTables = this.dataTable.getOwner();
		if(dataTables == null) {
			return null;
		}
		
		return dataTables.getOwner();
	}

	/**
	 * Every new row starts in the create state "C".
	 */
	protected DWDataRow createDataRowInstance() {
		DWDataRow row = new DWDataRow(this);
		row.set(DWDataRowState.COLUMN_NAME_ROW_STATE, DWDataRowState.CREATE_OPERATION);
		return row;
	}

	public DWDataRow newRow() {
		DWDataRow row = this.createDataRowInstance();
		this.rows.add(row);

		// mark dirty for including a new added row.
		this.getDataSet().setDirty();
		
		return row;
	}
	
	@Override
	public Iterator<DWDataRow> iterator() {
		return this.rows.iterator();
	}
	
	public Stream<DWDataRow> stream(){
		return this.rows.stream();
	}
	
	public Iterator<DWDataRow> getIteratorOfRemovedRows() {
		return this.removedRows.iterator();
	}
	
	public int indexOf(DWDataRow row){
		return this.rows.indexOf(row);
	}
	
	public int size(){
		return this.rows.size();
	}
	
	/**
	 * An index outside the live list throws IndexOutOfBoundsException from List.get before delete
	 * runs.
	 */
	public void deleteAt(int rowIndex) {
		DWDataRow row = this.rows.get(rowIndex);
		this.delete(row);
	}
	
	protected void delete(DWDataRow row) {
		// only affecting rows in target row list for deleting.
		boolean succeed = this.rows.remove(row);
		if(succeed) {
			row.set(DWDataRowState.COLUMN_NAME_ROW_STATE, DWDataRowState.DELETE_OPERATION);
			this.removedRows.add(row);
		}
		else {
			// A row not in the live list, including one already deleted, is rejected here rather
			// than ignored.
			throw new DWDataInvalidOperationException(this, row, "delete");
		}
	}
	
	public boolean recovery(DWDataRow deletedRow) {
		return recovery(deletedRow, null, -1);
	}
	
	public boolean recovery(DWDataRow deletedRow, String state) {
		return recovery(deletedRow, state, -1);
	}
	
	public boolean recovery(DWDataRow deletedRow, int assignedIndex) {
		return recovery(deletedRow, null, assignedIndex);
	}
	
	/**
	 * Returns false and changes nothing if the row is not flagged deleted, is not in the removed
	 * list, or the target state is "D" in any letter case. A null state becomes the managed state.
	 * With 3 live rows, an index from 0 to 3 inserts at that position, while -1 or 5 appends at
	 * the end.
	 */
	public boolean recovery(DWDataRow deletedRow, String state, int assignedIndex) {
		if(!deletedRow.isDeleted()) {
			return false;
		}
		
		if(!this.removedRows.contains(deletedRow)) {
			return false;
		}

		if(state == null) {
			state = DWDataRowState.STATE_MANAGNED;
		}
		
		if (DWDataRowState.DELETE_OPERATION.equalsIgnoreCase(state)) {
			// Avoid to recovery in delete status
			return false;
		}

		this.removedRows.remove(deletedRow);
		deletedRow.setState(state);
		if(assignedIndex >= 0 && assignedIndex <= rows.size()) {
			this.rows.add(assignedIndex, deletedRow);
		}
		else {
			this.rows.add(deletedRow);
		}

		return true;
	}

	/**
	 * Rows not in the removed list, or still in a non-managed state, are left where they are.
	 */
	protected void persist(DWDataRow row) {
		// a removed row that is managed again no longer needs to be tracked as removed.
		if (this.removedRows.contains(row) && DWDataRowState.isManaged(row)) {
			this.removedRows.remove(row);
		}
	}
	
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName()).append("->").append(System.lineSeparator());
		
		result.append(">>> row list (").append(this.size()).append(")").append(System.lineSeparator())
			.append(this.rows).append(System.lineSeparator());

		result.append(">>> removed list (").append(this.removedRows.size()).append(")").append(System.lineSeparator())
			.append(this.removedRows);
		
		return result.toString();
	}
}
