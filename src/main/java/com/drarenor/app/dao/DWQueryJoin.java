/*
 * Base for one join clause: a relation kind, the joined table name with an optional alias, and a
 * list of ON parts. Subclasses add what they need and decide through hasJoin whether the clause is
 * complete enough to use.
 */
package com.drarenor.app.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DWQueryJoin implements DWQueryElement {

  private DWQueryJoinRelation relation;
  private String joinTableName;
  private List<DWOn> ons = new ArrayList<DWOn>();
  private String joinTableAlias;

  public DWQueryJoin(DWQueryJoinRelation relation, String joinTableName, String joinTableAlias, DWOn... ons) {
    // Calls the alias-less constructor first, then sets the alias, so both paths share the same
    // setup.
    this(relation, joinTableName, ons);
    this.joinTableAlias = joinTableAlias;
  }

  public DWQueryJoin(DWQueryJoinRelation relation, String joinTableName, DWOn... ons) {
    super();

    this.relation = relation;
    this.joinTableName = joinTableName;
    // Arrays.asList gives a fixed-size list backed by the varargs array, so the ON list cannot be
    // added to; setOn replaces it as a whole.
    this.ons = Arrays.asList(ons);
  }

  public DWQueryJoinRelation getRelation() {
    return relation;
  }

  public void setRelation(DWQueryJoinRelation relation) {
    this.relation = relation;
  }

  public String getJoinTableName() {
    return joinTableName;
  }

  public void setJoinTableName(String joinTableName) {
    this.joinTableName = joinTableName;
  }

  public List<DWOn> getOn() {
    return ons;
  }

  public void setOn(List<DWOn> ons) {
    this.ons = ons;
  }

  public String getJoinTableAlias() {
    return joinTableAlias;
  }

  public void setJoinTableAlias(String joinTableAlias) {
    this.joinTableAlias = joinTableAlias;
  }

  /**
   * Each subclass applies its own completeness rule.
   */
  public abstract boolean hasJoin();
}
