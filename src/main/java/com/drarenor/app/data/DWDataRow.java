package com.drarenor.app.data;

import com.drarenor.app.dao.DWQueryCondition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One row of a table. Its cells, including the reserved "$" cells for state, condition, insert-from
 * and info, live in a single map that getData and getSourceData both return.
 */
public class DWDataRow implements Serializable {
	/**
	 * Not transient: the collection is serialized with the row, so the row keeps its owner.
	 */
	private DWDataRowCollection owner;
	private DWDataRow parentRow;
	/**
	 * Cells and "$" cells share this map, so writing a "$" key through set or getData changes the
	 * row's state or condition directly.
	 */
	private DWRowHashMap data = new DWRowHashMap();

	public DWDataRow(DWDataRowCollection owner) {
		this.owner = owner;
	}

	public Object get(String key) {
		return this.data.get(key);
	}

	/**
	 * Writes the cell and marks the data set dirty; the row state is left as it is.
	 */
	public void set(String key, Object value) {
		// Even writing the value a cell already holds marks the data set dirty.
		this.data.put(key, value);

		DWDataSet dataSet = this.getDWDataSet();
		// A row whose collection has no data set is written without marking anything.
		if (dataSet != null) {
			dataSet.setDirty();
		}
	}

	/**
	 * Copies the cells of orgData. The row takes the map's "$state" when it has one and is managed
	 * otherwise, so rows read from the database are not written back until a caller marks them.
	 * A non-empty list of maps becomes detail rows of the data set's table of the cell's name
	 * (created when missing), with this row as their parent.
	 */
	@SuppressWarnings("unchecked")
	public void importOrgData(Map<String, Object> orgData) {
		for (Map.Entry<String, Object> cell : orgData.entrySet()) {
			Object value = cell.getValue();
			// Only a non-empty list made wholly of maps becomes detail rows. An empty list or a
			// mixed list is stored as a plain cell value.
			if (isRowList(value)) {
				DWDataSet dataSet = this.getDWDataSet();
				// This may return null; the detail table is then created under the cell's name.
				DWDataTable detailTable = dataSet.getTable(cell.getKey(), false);
				if (detailTable == null) {
					detailTable = dataSet.newTable(cell.getKey());
				}

				DWReferenceDataRowCollection detailRows = new DWReferenceDataRowCollection(detailTable);
				// Every detail row gets this row as its parent.
				detailRows.importRowOrgDatas((List<Map<String, Object>>) value, this);
				value = detailRows;
			}

			// A "$state" cell in orgData is copied like any other cell, which is how it sets the
			// row's state.
			this.set(cell.getKey(), value);
		}

		// Runs after the copy, and only when the map had no state, so a copied "$state" is never
		// overwritten.
		if (!orgData.containsKey(DWDataRowState.COLUMN_NAME_ROW_STATE)) {
			this.setState(DWDataRowState.STATE_MANAGNED);
		}
	}

	private static boolean isRowList(Object value) {
		return value instanceof List && !((List<?>) value).isEmpty()
				&& ((List<?>) value).stream().allMatch(Map.class::isInstance);
	}

	public void setParentRow(DWDataRow parentRow) {
		this.parentRow = parentRow;
	}

	/**
	 * @return the master row, or null for a top-level row.
	 */
	public DWDataRow getParentRow() {
		return this.parentRow;
	}

	public DWDataRow setCondition(DWQueryCondition condition) {
		DWDataRowCondition.setRowCondition(this, condition);
		return this;
	}

	public DWQueryCondition getCondition() {
		return DWDataRowCondition.getRowCondition(this);
	}

	/**
	 * Marks the row deleted and moves it to its collection's removed rows.
	 */
	public void delete() {
		// The collection both marks the row deleted and moves it.
		this.owner.delete(this);
	}

	/**
	 * Called once the row's SQL succeeded: the row becomes managed, and a deleted row leaves the
	 * removed rows.
	 */
	public void persist() {
		// The state is set before the collection is told, so the row is already managed when it
		// leaves the removed rows.
		this.setState(DWDataRowState.STATE_MANAGNED);
		this.owner.persist(this);
	}

	public boolean isNew() {
		return DWDataRowState.CREATE_OPERATION.equals(this.getState());
	}

	public boolean isUpdate() {
		return DWDataRowState.UPDATE_OPERATION.equals(this.getState());
	}

	public boolean isDeleted() {
		return DWDataRowState.DELETE_OPERATION.equals(this.getState());
	}

	public void setState(String state) {
		DWDataRowState.setRowState(this, state);
	}

	/**
	 * @return "C", "U" or "D", or "" for a managed row.
	 */
	public String getState() {
		return DWDataRowState.getRowState(this);
	}

	/**
	 * The live cell map; changes to it change the row.
	 */
	public Map<String, Object> getData() {
		return this.data;
	}

	/**
	 * The same live map as getData.
	 */
	public Map<String, Object> getSourceData() {
		return this.data;
	}

	public DWDataTable getDataTable() {
		return this.owner.getOwner();
	}

	/**
	 * @return the owning table's data set, or null when the row is not in one.
	 */
	public DWDataSet getDWDataSet() {
		return this.owner.getDataSet();
	}

	@Override
	public String toString() {
		// Prints the "$" cells as well, since they share the map; the delete constraint puts this
		// into its error message.
		return this.data.toString();
	}
}
