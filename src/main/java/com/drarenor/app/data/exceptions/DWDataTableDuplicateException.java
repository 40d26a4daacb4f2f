package com.drarenor.app.data.exceptions;

/**
 * Thrown when a data set already has a table of the given name.
 */
public class DWDataTableDuplicateException extends DWDataException {
	private static final long serialVersionUID = 1L;

	public DWDataTableDuplicateException(String tableName) {
		// A null name prints as 'null' in the message.
		super("DWDataTable '" + tableName + "' already exists!");
	}
}
