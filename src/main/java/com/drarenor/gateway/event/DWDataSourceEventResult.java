/*
 * Immutable outcome of a data-source event: the object that produced it, whether it succeeded, a
 * message and a map of data keyed by name, each set once in the constructor.
 */
package com.drarenor.gateway.event;

import java.util.Map;

/**
 * Outcome of a data-source event.
 */
public class DWDataSourceEventResult {
	private final Object source;
	private final boolean success;
	private final String message;
	private final Map<String, Object> data;

	public DWDataSourceEventResult(Object source, boolean success, String message, Map<String, Object> data) {
		this.source = source;
		this.success = success;
		this.message = message;
		this.data = data;
	}

	public Object getSource() {
		return source;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
