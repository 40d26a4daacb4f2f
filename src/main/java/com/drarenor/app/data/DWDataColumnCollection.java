package com.drarenor.app.data;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The column names of a table, in metadata order.
 */
public class DWDataColumnCollection extends ArrayList<String> {

	/**
	 * @param owner the table the columns belong to; nothing reads it back, so it is not kept.
	 */
	public DWDataColumnCollection(DWDataTable owner) {
	}

	public void add(String... names) {
		// Adds in argument order and keeps duplicates.
		Collections.addAll(this, names);
	}
}
