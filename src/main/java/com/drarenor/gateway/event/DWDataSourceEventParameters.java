package com.drarenor.gateway.event;

import java.util.List;

import com.drarenor.app.container.DWDefaultParameters;

/**
 * Parameters of the data-source event: the names of the modules to update.
 */
public class DWDataSourceEventParameters extends DWDefaultParameters {
	private final List<String> data;

	/**
	 * The list is kept as given, not copied, and null is accepted.
	 */
	public DWDataSourceEventParameters(List<String> data) {
		this.data = data;
	}

	public List<String> getData() {
		return data;
	}
}
