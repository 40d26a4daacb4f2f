package com.drarenor.app.data;

import java.util.Map;

/**
 * Converts a data set to a map of table name to its rows as maps.
 */
public interface DWDataSetConverter {
	/**
	 * Tables whose rows are master rows can also carry detail rows, written nested under their
	 * master row.
	 */
	Map<String, Object> toMap(DWDataSet dataset);
}
