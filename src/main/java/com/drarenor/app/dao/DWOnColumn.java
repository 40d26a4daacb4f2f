/*
 * ON element that compares a field of the joined table with a field of the related table using the
 * inherited operator, for example joinTableField = relationTableField.
 */
package com.drarenor.app.dao;

public class DWOnColumn extends DWOn {

	private static final long serialVersionUID = 1L;

	private String joinTableField;
	private String relationTableField;

	/**
	 * Arguments follow the order of the comparison: left field, operator, right field.
	 */
	public DWOnColumn(String joinTableField, DWQueryValueOperator operator, String relationTableField) {
		super(operator);
		this.joinTableField = joinTableField;
		this.relationTableField = relationTableField;
	}

	public String getJoinTableField() {
		return joinTableField;
	}

	public void setJoinTableField(String joinTableField) {
		this.joinTableField = joinTableField;
	}

	public String getRelationTableField() {
		return relationTableField;
	}

	public void setRelationTableField(String relationTableField) {
		this.relationTableField = relationTableField;
	}

}
