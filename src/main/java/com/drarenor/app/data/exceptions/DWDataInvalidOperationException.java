package com.drarenor.app.data.exceptions;

import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowCollection;

/**
 * Thrown when an operation is not valid for a row of a row collection.
 */
public class DWDataInvalidOperationException extends DWDataException {
	private static final long serialVersionUID = 1L;

	public DWDataInvalidOperationException(DWDataRowCollection collection, DWDataRow row, String operation) {
		// Built with string concatenation, so a null row or collection prints as "null".
		super("Invalid operation '" + operation + "' on row " + row + " of " + collection + "!");
	}
}
