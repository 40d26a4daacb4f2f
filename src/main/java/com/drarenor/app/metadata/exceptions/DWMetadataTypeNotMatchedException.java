package com.drarenor.app.metadata.exceptions;

/**
 * Thrown when the metadata of a name is not of the asked type.
 */
public class DWMetadataTypeNotMatchedException extends DWMetadataException {
	private static final long serialVersionUID = 1L;

	public DWMetadataTypeNotMatchedException(String name, String typeName) {
		// typeName names the type that was asked for, not the type that is stored.
		super("Metadata '" + name + "' is not of type " + typeName + "!");
	}
}
