package com.drarenor.app.data;

/**
 * The detail rows of one master row: a view whose rows live in its table's own rows, so they are
 * saved with the table and written nested under the master row by the converter.
 */
public class DWReferenceDataRowCollection extends DWDataRowCollection {

	/**
	 * The owner is the table whose own rows hold every row made through this view.
	 */
	protected DWReferenceDataRowCollection(DWDataTable owner) {
		super(owner);
	}

	/**
	 * The row is created in, and owned by, the table's own rows.
	 */
	@Override
	protected DWDataRow createDataRowInstance() {
		return this.getOwner().getRows().newRow();
	}
}
