package com.drarenor.app.metadata.rdbms;

import com.drarenor.app.metadata.DWMetadata;

import java.util.List;

/**
 * Metadata of one database table. Attributes are the DWRdbmsAttributes values and one
 * DWRdbmsRelationshipAttribute per foreign key that references the table.
 */
public class DWRdbmsMetadata extends DWMetadata<DWRdbmsField> {

    private final List<String> primaryKeys;

    private final String autoIncrement;

    /**
     * A column name from the bundle, not checked against the fields.
     */
    private final String versionControl;

    public DWRdbmsMetadata(String name, List<DWRdbmsField> fields, List<Object> attributes,
                           List<String> primaryKeys, String autoIncrement, String versionControl) {
        super(name, fields, attributes);
        // When built by the loader, primaryKeys is empty for a keyless table and never null.
        this.primaryKeys = primaryKeys;
        this.autoIncrement = autoIncrement;
        this.versionControl = versionControl;
    }

    /**
     * The primary key columns in key order.
     */
    public List<String> getPrimaryKeys() {
        return primaryKeys;
    }

    /**
     * The auto-increment column, or null.
     */
    public String getAutoIncrement() {
        return autoIncrement;
    }

    /**
     * The version-control column, or null.
     */
    public String getVersionControl() {
        return versionControl;
    }

    /**
     * Column names are matched ignoring case, as the database does.
     */
    public boolean hasField(String column) {
        return tryGetField(column) != null;
    }

    /**
     * The field of that name ignoring case, or null.
     */
    public DWRdbmsField tryGetField(String column) {
        // A linear scan in column order; if two names differ only in case, the first wins.
        for (DWRdbmsField field : getFields()) {
            if (field.getName().equalsIgnoreCase(column)) {
                return field;
            }
        }
        // Also reached for a null column, since equalsIgnoreCase(null) is false.
        return null;
    }
}
