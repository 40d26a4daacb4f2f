package com.drarenor.app.metadata.exceptions;

/**
 * Thrown when no metadata of the given name exists.
 */
public class DWMetadataNotFoundException extends DWMetadataException {
	private static final long serialVersionUID = 1L;

	public DWMetadataNotFoundException(String name) {
		// The loader throws this when a table has no columns.
		super("Metadata '" + name + "' not found!");
	}
}
