/*
 * Builds a tree of query conditions. Each node holds an ordered list of elements and an AND/OR
 * join operator that defaults to AND. The elements are field comparisons, EXISTS or NOT EXISTS
 * subqueries, or nested conditions. Nested conditions are linked back to their parent, and
 * addCondition refuses any child that would create a cycle. The add methods return this so calls
 * can be chained, and getItems exposes the elements read-only.
 */
package com.drarenor.app.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DWQueryCondition implements DWSQLBuilder, DWQueryElement, Cloneable {
    /**
     * Package-private and null until set; getJoinOperator reports null as AND.
     */
    DWQueryJoinOperator joinOperator;
    /**
     * Transient, so the link to the enclosing condition is left out of serialization.
     */
    private transient DWQueryCondition parent;
    private List<DWQueryElement> items = new ArrayList<>();
    private String tableName;

    public DWQueryCondition() {
    }

    public DWQueryCondition(DWQueryJoinOperator operator) {
        this.joinOperator = operator;
    }

    public DWQueryJoinOperator getJoinOperator() {
        if (joinOperator == null) {
            return DWQueryJoinOperator.AND;
        }
        return joinOperator;
    }

    public DWQueryCondition getParentCondition() {
        return this.parent;
    }

    @Deprecated
    public DWQueryCondition AND() {
        joinOperator = DWQueryJoinOperator.AND;
        return this;
    }

    @Deprecated
    public DWQueryCondition OR() {
        joinOperator = DWQueryJoinOperator.OR;
        return this;
    }

    public DWQueryCondition ANDJoin() {
        this.joinOperator = DWQueryJoinOperator.AND;
        return this;
    }

    public DWQueryCondition ORJoin() {
        this.joinOperator = DWQueryJoinOperator.OR;
        return this;
    }

    /**
     * Adopts a detached condition as a child; null is ignored and the call still returns this.
     */
    public DWQueryCondition addCondition(DWQueryCondition nestedCondition) {
        if (nestedCondition != null) {
            // A condition that already has a parent is rejected, so each condition belongs to at
            // most one parent.
            if (nestedCondition.parent != null) {
                throw new IllegalArgumentException("nestedCondition's parent is not null!");
            }

            // find the hierarchy that check nestedCondition has already exists
            DWQueryCondition checkingParentCondition = this;
            // Walks from this node up to the root; if the candidate is this node or one of its
            // ancestors, adding it would form a cycle, for example adding a root under its own
            // grandchild.
            while (checkingParentCondition != null) {
                if (checkingParentCondition == nestedCondition) {
                    throw new IllegalArgumentException("this nestedCondition is already in the hierarchy!");
                }
                checkingParentCondition = checkingParentCondition.parent;
            }

            nestedCondition.parent = this;
            this.items.add(nestedCondition);
        }

        return this;
    }

    public DWQueryCondition addExists(DWSubQueryInfo subQueryInfo) {
        DWQueryExists exists = new DWQueryExists(subQueryInfo);
        // Subquery elements get no parent link and skip the hierarchy checks that nested
        // conditions go through.
        this.items.add(exists);
        return this;
    }

    public DWQueryCondition addNotExists(DWSubQueryInfo subQueryInfo) {
        DWQueryNotExists exists = new DWQueryNotExists(subQueryInfo);
        this.items.add(exists);
        return this;
    }

    public DWQueryCondition addFieldInfo(String name, DWQueryValueOperator operator, Object... values) {
        DWQueryField fieldInfo = new DWQueryField(name, operator, values);
        this.items.add(fieldInfo);
        return this;
    }

    public DWQueryCondition addEqualInfo(String name, Object value) {
        DWQueryField fieldInfo = new DWQueryField(name, DWQueryValueOperator.EQUAL, value);
        this.items.add(fieldInfo);
        return this;
    }

    public DWQueryCondition addBetweenInfo(String name, Object value1, Object value2) {
        DWQueryField fieldInfo = new DWQueryField(name, DWQueryValueOperator.BETWEEN, value1, value2);
        this.items.add(fieldInfo);
        return this;
    }

    public List<DWQueryElement> getItems() {
        // Read-only view over the live list, so later additions show through it while callers
        // cannot modify it.
        return Collections.unmodifiableList(this.items);
    }

    public DWQueryElement getItem(int index) {
        // Reads the internal list directly; an out-of-range index throws
        // IndexOutOfBoundsException.
        return items.get(index);
    }

    public int size() {
        return this.items.size();
    }


    @Override
    public DWQueryCondition clone() {
        try {
            return (DWQueryCondition) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this wrap of the checked exception into an
            // unchecked one is not expected to run.
            throw new RuntimeException(e);
        }
    }

    @Override
    public DWSqlInfo build() {
        return null;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

}
