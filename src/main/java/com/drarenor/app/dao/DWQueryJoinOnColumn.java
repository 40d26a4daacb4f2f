/*
 * Join clause whose ON parts compare columns of the joined table with a second, relation table. It
 * stores that table's name and alias next to the base join data. Constructors take either
 * DWQueryJoinTable objects, which carry aliases, or plain names, which leave both aliases null.
 * The single-column forms build one DWOnColumn from the two field names and the operator.
 */
package com.drarenor.app.dao;

import org.apache.commons.lang3.StringUtils;

public class DWQueryJoinOnColumn extends DWQueryJoin {

  private static final long serialVersionUID = 1L;
  private String relationTableName;
  private String relationTableAlias;

  public DWQueryJoinOnColumn(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWQueryJoinTable relationTable, String joinTableField, DWQueryValueOperator operator, String relationTableField) {
    // Wraps the two field names and the operator in one DWOnColumn, so this join has exactly one
    // ON part.
    super(relation, joinTable.getTableName(), joinTable.getAlias(), new DWOnColumn(joinTableField, operator, relationTableField));

    this.relationTableName = relationTable.getTableName();
    this.relationTableAlias = relationTable.getAlias();
  }

  public DWQueryJoinOnColumn(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWQueryJoinTable relationTable, DWOnColumn... ons) {
    super(relation, joinTable.getTableName(), joinTable.getAlias(), ons);

    this.relationTableName = relationTable.getTableName();
    this.relationTableAlias = relationTable.getAlias();
  }
  
  /**
   * The plain-name constructors leave both the join alias and relationTableAlias null.
   */
  public DWQueryJoinOnColumn(DWQueryJoinRelation relation, String joinTableName, String relationTableName, String joinTableField, DWQueryValueOperator operator, String relationTableField) {
    super(relation, joinTableName, new DWOnColumn(joinTableField, operator, relationTableField));

    this.relationTableName = relationTableName;
  }

  public DWQueryJoinOnColumn(DWQueryJoinRelation relation, String joinTableName, String relationTableName, DWOnColumn... ons) {
    super(relation, joinTableName, ons);

    this.relationTableName = relationTableName;
  }
  
  /**
   * Accepts any DWOn, so column and condition parts can be mixed; a call with a DWOnColumn array
   * picks the more specific overload above.
   */
  public DWQueryJoinOnColumn(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWQueryJoinTable relationTable, DWOn... ons) {
    super(relation, joinTable.getTableName(), joinTable.getAlias(), ons);

    this.relationTableName = relationTable.getTableName();
    this.relationTableAlias = relationTable.getAlias();
  }

  @Override
  public boolean hasJoin() {
    // All four checks must pass: a relation kind, non-blank join and relation table names, and at
    // least one ON part. A relation table name of " " or empty varargs therefore gives false.
    return (super.getRelation() != null) && 
           (StringUtils.isNotBlank(super.getJoinTableName())) &&
           (StringUtils.isNotBlank(relationTableName)) &&
           (super.getOn().size() > 0);
  }

  public String getRelationTableName() {
    return relationTableName;
  }

  public void setRelationTableName(String relationTableName) {
    this.relationTableName = relationTableName;
  }

  public String getRelationTableAlias() {
    return relationTableAlias;
  }
  
  public void setRelationTableAlias(String relationTableAlias) {
    this.relationTableAlias = relationTableAlias;
  }
}
