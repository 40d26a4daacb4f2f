/*
 * Describes one query as a mutable, chainable builder: the target table, a main condition kept in
 * step with the table name, a separate fixed condition, ordering, joins, per-join-table select
 * fields, an optional group-by, unions, a sub-query FROM source and the select list. Join
 * overloads that take no relation table copy tableName at call time, so the table name should be
 * set before those joins are added. The select list lives in two forms, the legacy selectFields
 * strings and the selectObject list of strings and sub-queries, and getSelectObjects falls back
 * from the second to the first when the second is empty.
 */
package com.drarenor.app.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DWQueryInfo implements Serializable {
  
  /**
   * Also acts as the relation table for join overloads that do not take one, and setTableName and
   * setCondition push it into the main condition.
   */
  private String tableName;
  
  private DWQueryCondition condition = new DWQueryCondition();
  
  /**
   * Kept apart from condition: setCondition and toOR never touch it, and setFixedCondition does
   * not give it this query's table name.
   */
  private DWQueryCondition fixedCondition = new DWQueryCondition();
  
  private List<DWQueryOrderby> orderfields = new ArrayList<DWQueryOrderby>();
  
  private List<DWQueryJoin> joins = new LinkedList<DWQueryJoin>();
  
  /**
   * Maps a join table name to the set of columns selected from it, so a repeated column is stored
   * once.
   */
  private Map<String, Set<String>> joinTableSelectFields = new HashMap<String, Set<String>>();
  
  /**
   * Stays null until the first addGroupFields call, so getGroupBy can return null.
   */
  private DWQueryGroupBy groupBy;
  
  private boolean distinct = false;
  
  public DWQueryInfo setDistinct(boolean distinct) {
    this.distinct = distinct;
    return this;
  }
  
  public boolean isDistinct() {
    return this.distinct;
  }
  
  private boolean selectAll = false;
  
  /**
   * Kept in insertion order, and each entry pairs a whole query with its union operator.
   */
  private List<DWUnionInfo> unions = new ArrayList<DWUnionInfo>();
  //FROM information
  private DWSubQueryInfo fromInfo;    
  //select 所要回傳的欄位
  private List<String> selectFields;
  //select 所要回傳的欄位
  private List<Object> selectObject;    
  
  public DWQueryInfo() {
    super();
  }
  
  /**
   * Unlike setTableName, this does not pass the name to the default condition, which keeps its own
   * table name until setTableName or setCondition runs.
   */
  public DWQueryInfo(String tableName) {
    super();
    
    this.tableName = tableName;
  }
  
  public String getTableName() {
    return tableName;
  }
  
  public void setTableName(String tableName) {
    // condition的tableName也一並改為新的tableName
    this.condition.setTableName(tableName);
    
    // Joins already added keep the old name, because the join classes copy the table name when
    // they are built.
    this.tableName = tableName;
  }
  
  public DWQueryCondition getCondition() {
    return condition;
  }
  
  /**
   * A null argument becomes an empty condition, and the condition passed in is itself changed to
   * carry this query's table name.
   */
  public DWQueryInfo setCondition(DWQueryCondition condition) {
    if (condition == null) {
      condition = new DWQueryCondition();
    }
    condition.setTableName(tableName);
    this.condition = condition;
    return this;
  }
  
  public DWQueryCondition getFixedCondition() {
    return fixedCondition;
  }
  
  public DWQueryInfo setFixedCondition(DWQueryCondition condition) {
    if (condition == null) {
      condition = new DWQueryCondition();
    }
    this.fixedCondition = condition;
    return this;
  }
  
  /**
   * Only the main condition switches to OR; the fixed condition and any HAVING condition are left
   * alone.
   */
  public DWQueryInfo toOR() {
    this.condition.ORJoin();
    return this;
  }
  
  public List<DWQueryOrderby> getOrderfields() {
    return orderfields;
  }
  
  /**
   * addFieldInfo, addEqualInfo and addBetweenInfo all delegate to the main condition and return
   * this for chaining.
   */
  public DWQueryInfo addFieldInfo(String name, DWQueryValueOperator operator, Object... values) {
    this.condition.addFieldInfo(name, operator, values);
    return this;
  }
  
  public DWQueryInfo addEqualInfo(String name, Object value) {
    this.condition.addEqualInfo(name, value);
    return this;
  }
  
  public DWQueryInfo addBetweenInfo(String name, Object value1, Object value2) {
    this.condition.addBetweenInfo(name, value1, value2);
    return this;
  }
  
  @Deprecated
  public List<String> getSelectFields() {
    return selectFields;
  }
  
  @Deprecated
  public void setSelectFields(List<String> selectFields) {

    // A null list reaches the varargs overload as a null array, which clears both select forms as
    // shown there.
    setSelectFields(selectFields == null ? null : selectFields.toArray(new String[selectFields.size()]));
  }

  
  /**
   * Set select contents 
   */
  @Deprecated
  public DWQueryInfo setSelectFields(String... fields) {
    
    // Splitting applies only to a single argument with at least two commas: "a, b, c" becomes a, b
    // and c, trimmed. "a,b" has one comma and stays one field, and several arguments are never
    // split.
    List<String> convertFields = new ArrayList<String>();
    if (fields != null) {
      
      // 單一字串含兩個以上逗號時，拆分為多個欄位
      if (fields.length == 1) {
        int originalField_zero_length = fields[0].length();
        String tempField_zero = fields[0].replace(",", "");
        int replaceField_zero_length = tempField_zero.length();
        int commaCount = originalField_zero_length - replaceField_zero_length;
        if (commaCount > 1) {
          String[] fieldSplits = fields[0].split(",");
          for (String fieldSplit : fieldSplits) {
            convertFields.add(fieldSplit.trim());
          }
        } else {
          convertFields = new ArrayList<String>(Arrays.asList(fields));
        }
      } else {
        convertFields = new ArrayList<String>(Arrays.asList(fields));
      }      
    }

    // Clearing first makes this call replace the select list rather than append to it, which drops
    // any sub-queries added through addSelectField.
    this.selectObject = null;    
    // With a null argument a null Object array is passed, so selectObject is left as an empty
    // list.
    addInnerSelectFields(fields == null ? null : convertFields.toArray());
    // selectFields keeps the converted list, so a split string is stored as separate fields here
    // too.
    this.selectFields = fields == null ? null : convertFields;
    return this;
  }

  /**
   * Remove select contents 
   */
  @Deprecated
  public DWQueryInfo removeSelectFields(String field) {
    // Only the legacy list changes; a copy already placed in selectObject by setSelectFields stays
    // there, and getSelectObjects uses selectFields only when selectObject is empty.
    this.selectFields.remove(field);
    return this;
  }

  public void setOrderfields(List<DWQueryOrderby> orderfields) {
    this.orderfields = orderfields;
  }
  
  // 設定order by欄位
  public DWQueryInfo addOrderBy(String name) {
    return addOrderBy(name, true);
  }
  
  /**
   * Appends to the end of the order list, so earlier calls sort first; true maps to ascending and
   * false to descending.
   */
  public DWQueryInfo addOrderBy(String name, boolean ascending) {
    DWQueryOrderby field = new DWQueryOrderby(name);
    
    if (ascending) {
      field.setOrderby(DWQueryOrderby.SORT_ASCENDING);
    } else {
      field.setOrderby(DWQueryOrderby.SORT_DESCENDING);
    }
    
    this.orderfields.add(field);
    
    return this;
  }
  
  // 將order by欄位加在最後
  public List<DWQueryOrderby> addSuffixOrderby(String name, String orderby) {
    this.orderfields.add(new DWQueryOrderby(name, orderby));
    
    return this.orderfields;
  }
  
  // 將order by欄位加在最前
  public List<DWQueryOrderby> addPrefixOrderby(String name, String orderby) {
    this.orderfields.add(0, new DWQueryOrderby(name, orderby));
    
    return this.orderfields;
  }
  
  public boolean isSelectAll() {
    return selectAll;
  }
  
  public void setSelectAll(boolean selectAll) {
    this.selectAll = selectAll;
  }
  
  /**
   * Despite the name this appends; joins are kept in the order they are added.
   */
  public DWQueryInfo setJoin(DWQueryJoin queryJoin) {
    this.joins.add(queryJoin);
    return this;
  }
  
  // join table
  public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, String joinTableName, String relationTableName, DWOnColumn... ons) {
    // The String overloads only wrap the table names in DWQueryJoinTable, with no alias, and pass
    // them to the matching DWQueryJoinTable overload.
    return setJoinOnColumn(relation, new DWQueryJoinTable(joinTableName), new DWQueryJoinTable(relationTableName), ons);
  }
  
  public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, String joinTableName, DWOnColumn... ons) {
    return setJoinOnColumn(relation, new DWQueryJoinTable(joinTableName), ons);
  }
  
  public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, String joinTableName, String relationTableName, String joinTableField, DWQueryValueOperator operator, String relationTableField) {
    return setJoinOnColumn(relation, new DWQueryJoinTable(joinTableName), new DWQueryJoinTable(relationTableName), joinTableField, operator, relationTableField);
  }

  public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, String joinTableName, String joinTableField, DWQueryValueOperator operator, String relationTableField) {
    return setJoinOnColumn(relation, new DWQueryJoinTable(joinTableName), joinTableField, operator, relationTableField);
  }

  public DWQueryInfo setJoinOnCondition(DWQueryJoinRelation relation, String joinTableName, DWOnCondition... ons) {
    return setJoinOnCondition(relation, new DWQueryJoinTable(joinTableName), ons);
  }
  
  /**
   * The condition table alias is passed as null.
   */
  public DWQueryInfo setJoinOnCondition(DWQueryJoinRelation relation, String joinTableName, String conditionTableName, String conditionFieldName, DWQueryValueOperator operator, Object... values) {
    return setJoinOnCondition(relation, new DWQueryJoinTable(joinTableName), conditionTableName, null, conditionFieldName, operator, values);
  }
  
  public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWQueryJoinTable relationTable, DWOnColumn... ons) {
    DWQueryJoin queryJoin = new DWQueryJoinOnColumn(relation, joinTable, relationTable, ons);
    return setJoin(queryJoin);
  }
  
  /**
   * Overloads without a relation table use this.tableName as it is at call time.
   */
  public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWOnColumn... ons) {
    DWQueryJoin queryJoin = new DWQueryJoinOnColumn(relation, joinTable, new DWQueryJoinTable(this.tableName), ons);
    return setJoin(queryJoin);
  }
  
  public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWQueryJoinTable relationTable, String joinTableField, DWQueryValueOperator operator, String relationTableField) {
    DWOnColumn on = new DWOnColumn(joinTableField, operator, relationTableField);
    DWQueryJoin queryJoin = new DWQueryJoinOnColumn(relation, joinTable, relationTable, new DWOnColumn[] { on });
    return setJoin(queryJoin);
  }
  
  public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, String joinTableField, DWQueryValueOperator operator, String relationTableField) {
    DWOnColumn on = new DWOnColumn(joinTableField, operator, relationTableField);
    DWQueryJoin queryJoin = new DWQueryJoinOnColumn(relation, joinTable, new DWQueryJoinTable(this.tableName), new DWOnColumn[] { on });
    return setJoin(queryJoin);
  }
  
  public DWQueryInfo setJoinOnCondition(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWOnCondition... ons) {
    DWQueryJoin queryJoin = new DWQueryJoinOnCondition(relation, joinTable, ons);
    return setJoin(queryJoin);
  }
  
  public DWQueryInfo setJoinOnCondition(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, String conditionTableName, String conditionTableAlias, String conditionFieldName, DWQueryValueOperator operator, Object... values) {
    DWOnCondition on = new DWOnCondition(conditionTableName, conditionTableAlias, conditionFieldName, operator, values);
    DWQueryJoin queryJoin = new DWQueryJoinOnCondition(relation, joinTable, on);
    return setJoin(queryJoin);
  }
  
  /**
   * Even with DWOnCondition entries mixed in, the join is built as a DWQueryJoinOnColumn, so its
   * hasJoin also needs a non-blank relation table name.
   */
  public DWQueryInfo setJoinOnMultipleColumnAndCondition(DWQueryJoinRelation relation, String joinTableName, DWOn... ons) {
    return setJoinOnMultipleColumnAndCondition(relation, new DWQueryJoinTable(joinTableName), ons);
  }
  
  public DWQueryInfo setJoinOnMultipleColumnAndCondition(DWQueryJoinRelation relation, String joinTableName, String relationTableName, DWOn... ons) {
    return setJoinOnMultipleColumnAndCondition(relation, new DWQueryJoinTable(joinTableName), new DWQueryJoinTable(relationTableName), ons);
  }
  
  public DWQueryInfo setJoinOnMultipleColumnAndCondition(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWOn... ons) {
    DWQueryJoin queryJoin = new DWQueryJoinOnColumn(relation, joinTable, new DWQueryJoinTable(this.tableName), ons);
    return setJoin(queryJoin);
  }
  
  public DWQueryInfo setJoinOnMultipleColumnAndCondition(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWQueryJoinTable relationTable, DWOn... ons) {
    DWQueryJoin queryJoin = new DWQueryJoinOnColumn(relation, joinTable, relationTable, ons);
    return setJoin(queryJoin);
  }

  /**
   * For an unknown name a fresh empty set is returned without being stored, so adding to it
   * registers nothing; use addJoinTableSelectField.
   */
  public Set<String> getJoinTableSelectField(String joinTableName) {
    return this.joinTableSelectFields.getOrDefault(joinTableName, new HashSet<String>());
  }
  
  public DWQueryInfo addJoinTableSelectField(String joinTableName, String... selectFields) {
    // getOrDefault followed by put creates the entry on the first call and reuses the same set on
    // later calls.
    Set<String>  set = this.joinTableSelectFields.getOrDefault(joinTableName, new HashSet<String>());
    for (String selectField : selectFields)
      set.add(selectField);
    
    this.joinTableSelectFields.put(joinTableName, set);    
    return this;
  }

  public List<DWQueryJoin> getJoin() {
    return joins;
  }
  
  public void setJoin(List<DWQueryJoin> joins) {
    this.joins = joins;
  }
  
  //Group by條件欄位
  public DWQueryGroupBy addGroupFields(String... fields) {
    // The first call creates the group-by from these fields and later calls append to it. It
    // returns the group-by, not this, so a chain continues on it, for example with
    // addHavingFieldInfo.
    if (this.groupBy == null) {
      this.groupBy = new DWQueryGroupBy(fields);
    } else {
      this.groupBy.addFields(fields);
    }
    
    return this.groupBy;
  }
  
  public DWQueryGroupBy getGroupBy() {
    return this.groupBy;
  }
  
  public DWQueryInfo addUnion(DWQueryInfo queryInfo, DWUnionOperator operator) {
    this.unions.add(new DWUnionInfo(queryInfo, operator));
    return this;
  }
  
  public List<DWUnionInfo> getUnions() {
    return unions;
  }
  
  public void setUnion(List<DWUnionInfo> unions) {
    this.unions = unions;
  }

  /**
   * Sets a sub-query as the FROM source; tableName is not changed.
   */
  public DWQueryInfo from(DWSubQueryInfo fromInfo)
  {
    this.fromInfo = fromInfo;
    return this;
  }
  
  public DWSubQueryInfo getFromInfo()
  {
    return fromInfo;
  }

  /**
   * Both addSelectField overloads append to selectObject without clearing it, so strings and
   * sub-queries can be mixed in call order.
   */
  public DWQueryInfo addSelectField(DWSubQueryInfo... subQueryInfos)
  {
    addInnerSelectFields(subQueryInfos);
    return this;
  }
  
  public DWQueryInfo addSelectField(String... fields)
  {
    addInnerSelectFields(fields);
    return this;
  }

  public List<Object> getSelectObjects()
  {
    // This getter can change state: when selectObject is empty it copies selectFields into it. If
    // selectFields is [a, b] and selectObject is empty, the result is [a, b], and a later
    // addSelectField("c") gives [a, b, c].
    if (this.selectObject == null)
    {
      this.selectObject = new ArrayList<Object>();
    }
    
    // 判斷selectObject是否為空，是的話則使用舊有的selectFields
    if (this.selectObject.size() == 0 && this.selectFields != null && this.selectFields.size() > 0)
    {
      this.selectObject.addAll(this.selectFields);
    } 
    
    return this.selectObject;
  }
  
  /**
   * The list is created before the null check, so a null array still leaves an empty, non-null
   * selectObject.
   */
  private void addInnerSelectFields(Object... fields)
  {
    if (this.selectObject == null)
    {
      this.selectObject = new ArrayList<Object>();
    }
    
    if (fields == null)
    {
      return;
    }
    
    this.selectObject.addAll(Arrays.asList(fields));
  }


  /**
   * 取得整個DWQueryInfo
   */
  @SuppressWarnings("unchecked")
  public <T extends DWQueryInfo> T get() {
    return (T) this;
  }
}
