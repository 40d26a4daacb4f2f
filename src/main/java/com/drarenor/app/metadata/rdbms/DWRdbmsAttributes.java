package com.drarenor.app.metadata.rdbms;

/**
 * Names of the value attributes of a DWRdbmsMetadata. Each is also the attribute name read from
 * the "tableMetadata" bundle as "&lt;table&gt;.&lt;name&gt;".
 */
public final class DWRdbmsAttributes {

    /**
     * "Y"/"N": whether an insert replaces a null cell with the column's default value.
     */
    public static final String RDBMS_INSERT_DEFAULT_VALUE = "insertDefaultValue";

    /**
     * "Y"/"N": whether an update replaces a null cell with the column's default value.
     */
    public static final String RDBMS_UPDATE_DEFAULT_VALUE = "updateDefaultValue";

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private DWRdbmsAttributes() {
    }
}
