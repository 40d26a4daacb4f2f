package com.drarenor.app.metadata.rdbms;

import java.util.Map;

/**
 * A foreign key of a detail table that references the master table owning this attribute.
 */
public class DWRdbmsRelationshipAttribute {

    private final String detailTableName;

    private final Map<String, String> joinColumns;

    private final boolean oneToOne;

    public DWRdbmsRelationshipAttribute(String detailTableName, Map<String, String> joinColumns, boolean oneToOne) {
        this.detailTableName = detailTableName;
        // Kept as given. The loader passes a LinkedHashMap, so key order is preserved.
        this.joinColumns = joinColumns;
        this.oneToOne = oneToOne;
    }

    public String getDetailTableName() {
        return detailTableName;
    }

    /**
     * Master column to detail column, in key order.
     */
    public Map<String, String> getJoinColumns() {
        return joinColumns;
    }

    /**
     * True when the detail's foreign key columns are its whole primary key.
     */
    public boolean isOneToOne() {
        return oneToOne;
    }

    public boolean isOneToMany() {
        // Exactly one of isOneToOne and isOneToMany is true. A detail key with columns beyond the
        // foreign key counts as one-to-many.
        return !oneToOne;
    }
}
