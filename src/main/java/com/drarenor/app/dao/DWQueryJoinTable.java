package com.drarenor.app.dao;

import java.io.Serializable;

/**
 * One side of a join: a table with an optional alias.
 */
public class DWQueryJoinTable implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String tableName;
    /**
     * Nothing in this class assigns the alias, so getAlias returns null.
     */
    private String alias;

    public DWQueryJoinTable(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getAlias() {
        return alias;
    }
}
