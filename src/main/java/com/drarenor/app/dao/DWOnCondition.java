/*
 * ON element that compares one field of a named table, optionally addressed by alias, with literal
 * values under the inherited operator. Values arrive as varargs, so a call can pass any number of
 * them. The table name may start null, as the subclasses for the FROM and joined table do, and be
 * filled in later through the setter.
 */
package com.drarenor.app.dao;

public class DWOnCondition extends DWOn {

	private static final long serialVersionUID = 1L;

	private String conditionTableName;
	private String conditionTableAlias;
	private String conditionFieldName;
	/**
	 * Holds the varargs array as passed; when the call lists no values it is an empty array, not
	 * null.
	 */
	private Object[] values;

	public DWOnCondition(String conditionTableName, String conditionTableAlias, String conditionFieldName,
			DWQueryValueOperator operator, Object... values) {
		super(operator);
		this.conditionTableName = conditionTableName;
		this.conditionTableAlias = conditionTableAlias;
		this.conditionFieldName = conditionFieldName;
		this.values = values;
	}

	/**
	 * Leaves the alias null.
	 */
	public DWOnCondition(String conditionTableName, String conditionFieldName, DWQueryValueOperator operator,
			Object... values) {
		super(operator);
		this.conditionTableName = conditionTableName;
		this.conditionFieldName = conditionFieldName;
		this.values = values;
	}

	public String getConditionTableName() {
		return conditionTableName;
	}

	public void setConditionTableName(String conditionTableName) {
		this.conditionTableName = conditionTableName;
	}

	public String getConditionTableAlias() {
		return conditionTableAlias;
	}

	public void setConditionTableAlias(String conditionTableAlias) {
		this.conditionTableAlias = conditionTableAlias;
	}

	public String getConditionFieldName() {
		return conditionFieldName;
	}

	public void setConditionFieldName(String conditionFieldName) {
		this.conditionFieldName = conditionFieldName;
	}

	public Object[] getValues() {
		return values;
	}

	public void setValues(Object... values) {
		this.values = values;
	}

}
