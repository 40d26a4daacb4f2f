package com.drarenor.app.metadata.rdbms;

/**
 * One column of a table.
 */
public class DWRdbmsField {

    private final String name;

    private final boolean numericType;

    private final boolean nullable;

    /**
     * String defaults already have their quotes removed; expressions are kept as text.
     */
    private final String defaultValue;

    /**
     * numericType includes BIT and BOOLEAN. The loader passes nullable as false when nullability
     * is unknown.
     */
    public DWRdbmsField(String name, boolean numericType, boolean nullable, String defaultValue) {
        this.name = name;
        this.numericType = numericType;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public boolean isNumericType() {
        return numericType;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * The column default as a bindable value; "NULL" when the default is an explicit null, null
     * when the column has no default.
     */
    public String getDefaultValue() {
        return defaultValue;
    }
}
