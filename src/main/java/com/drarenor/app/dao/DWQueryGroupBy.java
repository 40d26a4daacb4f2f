/*
 * Holds the GROUP BY part of a query: a list of grouping field names and a HAVING condition. Field
 * names only accumulate through the constructor and addFields, and HAVING rules go to the
 * condition object this instance holds, so chained calls build both parts together.
 */
package com.drarenor.app.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DWQueryGroupBy implements Serializable {

  DWQueryCondition havingCondition = new DWQueryCondition();

  List<String> fields = new ArrayList<String>();

  public DWQueryGroupBy() {
    
  }
  
  /**
   * The varargs are copied into a new ArrayList because a list from Arrays.asList alone is
   * fixed-size, and addFields must be able to append to it later.
   */
  public DWQueryGroupBy(String... groupFields) {
    this.fields = new ArrayList<String>(Arrays.asList(groupFields));
  }
  
  /**
   * Switches only the HAVING condition's join operator to OR; the grouping fields and any outer
   * query condition stay as they are.
   */
  public DWQueryGroupBy toOR() {
    this.havingCondition.joinOperator = DWQueryJoinOperator.OR;
    return this;
  }

  //用來設定GroupBy()的名稱
  public DWQueryGroupBy addFields(String... groupFields) {
    this.fields.addAll(new ArrayList<String>(Arrays.asList(groupFields)));
    return this;
  }
  
  public DWQueryGroupBy addHavingFieldInfo(String name, DWQueryValueOperator operator, Object... values) {
    this.havingCondition.addFieldInfo(name, operator, values);
    return this;
  }
  
  /**
   * 此處提供直接設定group by container查詢架構
   */
  public DWQueryCondition getHavingCondition() {
    return havingCondition;
  }
  
  /**
   * Replaces the held condition outright, so rules added earlier through addHavingFieldInfo are
   * dropped.
   */
  public DWQueryGroupBy setHavingCondition(DWQueryCondition havingCondition) {
    this.havingCondition = havingCondition;
    return this;
  }
  
  public List<String> getFields() {
    return fields;
  }
  
  public void setFields(List<String> fields) {
    this.fields = fields;
  }
  
}
