package com.drarenor.app.dao;

/**
 * Operator that joins the items of a condition.
 */
public enum DWQueryJoinOperator {
    /**
     * Either every item of the condition must hold, or any one of them.
     */
    AND, OR
}
