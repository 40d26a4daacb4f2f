/*
 * Unchecked base of the metadata exceptions, so callers need no throws clause; the loader wraps
 * SQLException as its cause.
 */
package com.drarenor.app.metadata.exceptions;

/**
 * Unchecked exception of the metadata.
 */
public class DWMetadataException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DWMetadataException(String message) {
		super(message);
	}

	public DWMetadataException(String message, Throwable cause) {
		super(message, cause);
	}
}
