/*
 * Join clause whose ON parts are DWOnCondition rules, such as a field compared with given values,
 * rather than column-to-column links. It needs no relation table. The single-condition
 * constructors build one DWOnCondition without a table alias.
 */
package com.drarenor.app.dao;

import org.apache.commons.lang3.StringUtils;

public class DWQueryJoinOnCondition extends DWQueryJoin {
  
  private static final long serialVersionUID = 1L;
  
  public DWQueryJoinOnCondition(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, String conditionTableName, String conditionFieldName, DWQueryValueOperator operator, Object... values) {
    // Builds a single ON condition from the table, field, operator and values.
    super(relation, joinTable.getTableName(), joinTable.getAlias(), new DWOnCondition(conditionTableName, conditionFieldName, operator, values));
  }
  
  public DWQueryJoinOnCondition(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWOnCondition... ons) {
    super(relation, joinTable.getTableName(), joinTable.getAlias(), ons);
  }
  
  /**
   * The plain-name forms leave the join alias null.
   */
  public DWQueryJoinOnCondition(DWQueryJoinRelation relation, String joinTableName, String conditionTableName, String conditionFieldName, DWQueryValueOperator operator, Object... values) {
    super(relation, joinTableName, new DWOnCondition(conditionTableName, conditionFieldName, operator, values));
  }
  
  public DWQueryJoinOnCondition(DWQueryJoinRelation relation, String joinTableName, DWOnCondition... ons) {
    super(relation, joinTableName, ons);
  }

  @Override
  public boolean hasJoin() {
    // Needs only a relation kind, a non-blank join table name and at least one ON part; there is
    // no relation table to check.
    return  (super.getRelation() != null) && 
            (StringUtils.isNotBlank(super.getJoinTableName())) &&
            (super.getOn().size() > 0);
  }
}
