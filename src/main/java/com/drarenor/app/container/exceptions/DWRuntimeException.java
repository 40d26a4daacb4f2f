/*
 * Unchecked exception that can carry an error code next to its message; only the two constructors
 * taking an errorCode set it, so getErrorCode returns null for exceptions built through the
 * others.
 */
package com.drarenor.app.container.exceptions;

/**
 * Unchecked exception of the container, carrying an error code.
 */
public class DWRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String errorCode;

	public DWRuntimeException() {
		super();
	}

	public DWRuntimeException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public DWRuntimeException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public DWRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Lets subclasses turn off suppression or the writable stack trace.
	 */
	protected DWRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public String getErrorCode() {
		return errorCode;
	}
}
