/*
 * Two column types whose toString returns the stored label, "CHAR" or "INT", matching each
 * constant's name.
 */
package com.drarenor.app.dao.dbutils;

public enum DecryptColumnType {
	/**
	 * CHAR
	 */
	CHAR("CHAR"),
	/**
	 * INT
	 */
	INT("INT");

	private String value;

	private DecryptColumnType(String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}

}
