package com.drarenor.app.container.exceptions;

/**
 * Checked exception of the container.
 */
public class DWException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; there is no cause or error code.
	 */
	public DWException(String message) {
		super(message);
	}
}
