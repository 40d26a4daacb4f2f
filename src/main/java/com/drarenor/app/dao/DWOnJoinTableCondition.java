/*
 * ON condition on a field of the joined table. The table name starts null and is read and written
 * through the inherited condition table name.
 */
package com.drarenor.app.dao;

public class DWOnJoinTableCondition extends DWOnCondition {

	private static final long serialVersionUID = 1L;

	public DWOnJoinTableCondition(String conditionFieldName, DWQueryValueOperator operator, Object... values) {
		super(null, conditionFieldName, operator, values);
	}

	public String getJoinTableName() {
		return super.getConditionTableName();
	}

	public void setJoinTableName(String joinTableName) {
		super.setConditionTableName(joinTableName);
	}

}
