/*
 * ON condition on a field of the FROM-side table. The table name starts null and is read and
 * written through the inherited condition table name.
 */
package com.drarenor.app.dao;

public class DWOnFromTableCondition extends DWOnCondition {

	private static final long serialVersionUID = 1L;

	public DWOnFromTableCondition(String conditionFieldName, DWQueryValueOperator operator, Object... values) {
		super(null, conditionFieldName, operator, values);
	}

	public String getFromTableName() {
		return super.getConditionTableName();
	}

	public void setFromTableName(String fromTableName) {
		super.setConditionTableName(fromTableName);
	}

}
