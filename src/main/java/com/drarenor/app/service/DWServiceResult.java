package com.drarenor.app.service;

/**
 * Result of a service call: a success flag, a message and the data.
 */
public class DWServiceResult {
	private boolean success;
	private String message;
	private Object data;

	public DWServiceResult(boolean success, String message, Object data) {
		this.success = success;
		this.message = message;
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Only success can change after construction; message and data are fixed.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
