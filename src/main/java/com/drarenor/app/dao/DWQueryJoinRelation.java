/*
 * Lists the supported join kinds, each carrying the SQL keyword text it stands for.
 */
package com.drarenor.app.dao;

public enum DWQueryJoinRelation {
  Join        ("JOIN"),
  InnerJoin   ("INNER JOIN"),
  LeftJoin    ("LEFT JOIN"),
  RightJoin   ("RIGHT JOIN"),
  FullJoin    ("FULL JOIN");
  
  private String value;
  
  private DWQueryJoinRelation(final String value) {
    this.value = value;
  }
  
  /**
   * Returns the SQL keyword text, such as LEFT JOIN.
   */
  public String getValue() { return value; }
}
