package com.drarenor.gateway.event;

import com.drarenor.app.container.DWDefaultParameters;

/**
 * Event that updates the tenant data sources.
 */
public interface DWDataSourceEvent {
	/**
	 * Declared to throw any Exception, so callers must handle checked exceptions too.
	 */
	DWDataSourceEventResult doInvoke(DWDefaultParameters params) throws Exception;
}
