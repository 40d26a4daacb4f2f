/*
 * Base for a join ON element that carries a comparison operator; the constructor always sets it,
 * replacing the Equals default.
 */
package com.drarenor.app.dao;

public abstract class DWOn implements DWQueryElement{

	private static final long serialVersionUID = 1L;

	private DWQueryValueOperator operator = DWQueryValueOperator.Equals;

	public DWOn(DWQueryValueOperator operator) {
		this.operator = operator;
	}

	public DWQueryValueOperator getOperator() {
		return operator;
	}

	public void setOperator(DWQueryValueOperator operator) {
		this.operator = operator;
	}

}
