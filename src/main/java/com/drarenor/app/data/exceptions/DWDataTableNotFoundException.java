package com.drarenor.app.data.exceptions;

/**
 * Thrown when a data set has no table of the given name.
 */
public class DWDataTableNotFoundException extends DWDataException {
	private static final long serialVersionUID = 1L;

	public DWDataTableNotFoundException(String tableName) {
		// A null name prints as 'null' in the message.
		super("DWDataTable '" + tableName + "' not found!");
	}
}
