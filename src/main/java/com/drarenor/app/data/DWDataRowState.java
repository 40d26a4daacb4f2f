/*
 * Names the reserved "$state" column and the codes stored in it: "C", "R", "U", "D", and the empty
 * string for a managed row with no pending operation. The getters upper-case what is stored, so a
 * lower-case "d" still reads as "D".
 */
package com.drarenor.app.data;

import java.util.Map;

public final class DWDataRowState {
	public static final String COLUMN_NAME_ROW_STATE = "$state";
	@Deprecated
	public static final String CREATRE_OPERATION = "C";
	public static final String CREATE_OPERATION = "C";
	public static final String READ_OPERATION = "R";
	public static final String UPDATE_OPERATION = "U";
	public static final String DELETE_OPERATION = "D";
	public static final String STATE_MANAGNED = "";

	/**
	 * Unlike the DWDataRow overload, a missing state yields null here, not the managed state.
	 */
	public static String getRowState(Map<String, Object> row) {
		if(row == null) {
			throw new IllegalArgumentException("row is null!");
		}
		
		Object state = row.get(COLUMN_NAME_ROW_STATE);
		if(state == null) {
			return null;
		}
		
		return state.toString().toUpperCase();
	}

	public static String getRowState(DWDataRow row) {
		if(row == null) {
			throw new IllegalArgumentException("row is null!");
		}
		
		Object state = row.get(COLUMN_NAME_ROW_STATE);
		if(state == null) {
			return STATE_MANAGNED;
		}
		
		return state.toString().toUpperCase();
	}
	
	public static void setRowState(DWDataRow row, String state) {
		if(row == null) {
			throw new IllegalArgumentException("row is null!");
		}
		
		if(state == null) {
			state = STATE_MANAGNED;
		}
		row.set(COLUMN_NAME_ROW_STATE, state);
	}
	
	public static boolean isRowStateColumn(String columnName) {
		if(columnName == null) {
			return false;
		}
		
		// Lower-cases the input first, so "$STATE" also matches.
		return COLUMN_NAME_ROW_STATE.equals(columnName.toLowerCase());
	}
	
	public static boolean isManaged(DWDataRow row) {
		String rowState = getRowState(row);
		// A row with no stored state counts as managed, because getRowState turns a missing value
		// into the empty string.
		return (rowState == null) || STATE_MANAGNED.equals(rowState);
	}
}
