/*
 * Holds a condition value as text that has no setter; create is a static shortcut for the
 * constructor.
 */
package com.drarenor.app.dao;

public class DWPlainTextConditionValue{
	private String plainText;
	
	public DWPlainTextConditionValue(String plainText) {
		this.plainText = plainText;
	}

	public String getPlainText() {
		return plainText;
	}
	
	public static DWPlainTextConditionValue create(String plainText) {
		return new DWPlainTextConditionValue(plainText);
	}

}
