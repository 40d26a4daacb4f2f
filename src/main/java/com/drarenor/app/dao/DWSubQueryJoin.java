/*
 * Join whose right side is a sub-query rather than a named table, with its own join condition
 * instead of a list of DWOn entries. The table, alias and on accessors of the parent all throw,
 * pointing callers to getSubQueryInfo or getJoinCondition.
 */
package com.drarenor.app.dao;

import java.util.List;
import java.util.Objects;

public class DWSubQueryJoin extends DWQueryJoin {
    private DWSubQueryInfo subQueryInfo;

    /**
     * 可以添加对应的附加查询进行查询步骤
     */
    private DWQueryCondition condition;

    public DWSubQueryJoin(DWQueryJoinRelation relation, DWSubQueryInfo subQueryInfo){
        // The parent gets a null join table because the joined source comes from the sub-query;
        // the null checks run after the parent constructor.
        super(relation, null);

        Objects.requireNonNull(relation);
        Objects.requireNonNull(subQueryInfo);

        // Each join starts with its own empty condition, which callers fill through
        // getJoinCondition.
        this.condition = new DWQueryCondition();
        this.subQueryInfo = subQueryInfo;
    }

    public DWQueryCondition getJoinCondition(){
        return this.condition;
    }

    public DWSubQueryInfo getSubQueryInfo(){
        return this.subQueryInfo;
    }

    /**
     * Always true, since a sub-query join always has a join target.
     */
    @Override
    public boolean hasJoin() {
        return true;
    }

    /**
     * Throws on every call, because a sub-query join has no plain table name.
     */
    @Override
    public String getJoinTableName() {
        //need use subqueryinfo
        throw new UnsupportedOperationException( "Use getSubQueryInfo() method instead.");
    }

    @Override
    public void setJoinTableName(String joinTableName) {
        throw new UnsupportedOperationException( "Use getSubQueryInfo() method instead.");
    }

    @Override
    public List<DWOn> getOn() {
        //use getjoinconditon
        throw new UnsupportedOperationException( "Use getJoinCondition() method instead.");
    }

    @Override
    public void setOn(List<DWOn> ons) {
        throw new UnsupportedOperationException( "Use getJoinCondition() method instead.");
    }

    @Override
    public String getJoinTableAlias() {
        throw new UnsupportedOperationException( "Use getSubQueryInfo() method instead.");
    }

    @Override
    public void setJoinTableAlias(String joinTableAlias) {
        throw new UnsupportedOperationException( "Use getSubQueryInfo() method instead.");
    }
}
