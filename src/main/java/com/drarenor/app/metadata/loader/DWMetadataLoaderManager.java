package com.drarenor.app.metadata.loader;

import com.drarenor.app.metadata.DWMetadata;
import com.drarenor.app.metadata.DWMetadataRepository;
import com.drarenor.app.metadata.DWValueAttribute;
import com.drarenor.app.metadata.exceptions.DWMetadataException;
import com.drarenor.app.metadata.exceptions.DWMetadataNotFoundException;
import com.drarenor.app.metadata.rdbms.DWRdbmsAttributes;
import com.drarenor.app.metadata.rdbms.DWRdbmsField;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;
import com.drarenor.app.metadata.rdbms.DWRdbmsRelationshipAttribute;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.obnenia.component.dao.api.DaoConfigProvider;

import org.apache.commons.dbutils.QueryRunner;
import org.springframework.util.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads metadata on a cache miss of the DWMetadataRepository.
 * <p>
 * A table's columns, primary key, auto-increment column and the foreign keys that reference it
 * come from the JDBC DatabaseMetaData of the "dw-queryRunner" data source. The rest comes from
 * the "tableMetadata" property bundle, keyed "&lt;table&gt;.&lt;attribute&gt;":
 * <ul>
 * <li>"&lt;table&gt;.versionControl": the version-control column;</li>
 * <li>"&lt;table&gt;.insertDefaultValue" (DWRdbmsAttributes.RDBMS_INSERT_DEFAULT_VALUE): "Y"/"N",
 * whether an insert replaces null cells with the column defaults;</li>
 * <li>"&lt;table&gt;.updateDefaultValue" (DWRdbmsAttributes.RDBMS_UPDATE_DEFAULT_VALUE): the same
 * for updates.</li>
 * </ul>
 * A missing or blank entry is not set.
 */
public class DWMetadataLoaderManager {

    private static final String TABLE_METADATA_BUNDLE = "tableMetadata";

    private static final String VERSION_CONTROL = "versionControl";

    /**
     * Loads the metadata of that name. Only DWRdbmsMetadata can be loaded: another type gives
     * null, which the repository reports as a type mismatch.
     *
     * @throws DWMetadataNotFoundException when the table does not exist
     */
    public static DWMetadata<?> load(Class<? extends DWMetadata<?>> type, String name) {
        // Checked this way round so DWRdbmsMetadata and its supertypes, DWMetadata included, are
        // accepted, because the built object must fit the asked type.
        if (!type.isAssignableFrom(DWRdbmsMetadata.class)) {
            return null;
        }

        // Looked up through the static context on every load, so the context must be set before
        // the first cache miss.
        QueryRunner queryRunner = (QueryRunner) SpringContextUtils.getBean(DWMetadataRepository.DW_QUERY_RUNNER_NAME);
        // Try-with-resources releases the connection even when a lookup throws.
        try (Connection connection = queryRunner.getDataSource().getConnection()) {
            DatabaseMetaData dbMetaData = connection.getMetaData();
            // Tables are searched in the connection's current catalog, and the schema is not
            // filtered (null).
            String catalog = connection.getCatalog();

            List<DWRdbmsField> fields = new ArrayList<>();
            String autoIncrement = null;
            // getColumns takes a LIKE pattern, so "_" and "%" in the name are escaped
            String escape = dbMetaData.getSearchStringEscape();
            // The escape is doubled first so the escapes added next are not doubled again: with
            // "\", "a_b%" becomes "a\_b\%".
            String tablePattern = name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
            // The column pattern "%" matches every column. JDBC orders the rows by ordinal
            // position, so fields follow the column order.
            try (ResultSet rs = dbMetaData.getColumns(catalog, null, tablePattern, "%")) {
                while (rs.next()) {
                    String column = rs.getString("COLUMN_NAME");
                    // A columnNullableUnknown column counts as not nullable.
                    fields.add(new DWRdbmsField(column,
                            isNumeric(rs.getInt("DATA_TYPE")),
                            rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable,
                            toDefaultValue(rs.getString("COLUMN_DEF"))));
                    // Only the last column marked "YES" is kept, and an empty or unknown value
                    // counts as no.
                    if ("YES".equals(rs.getString("IS_AUTOINCREMENT"))) {
                        autoIncrement = column;
                    }
                }
            }
            // An empty column list is taken to mean the table does not exist.
            if (fields.isEmpty()) {
                throw new DWMetadataNotFoundException(name);
            }

            List<Object> attributes = new ArrayList<>();
            // Both flags are always added, holding null when the bundle has no entry.
            attributes.add(new DWValueAttribute<>(DWRdbmsAttributes.RDBMS_INSERT_DEFAULT_VALUE,
                    getTableMetadataValue(name, DWRdbmsAttributes.RDBMS_INSERT_DEFAULT_VALUE)));
            attributes.add(new DWValueAttribute<>(DWRdbmsAttributes.RDBMS_UPDATE_DEFAULT_VALUE,
                    getTableMetadataValue(name, DWRdbmsAttributes.RDBMS_UPDATE_DEFAULT_VALUE)));
            // Relationships come after the value attributes, so
            // getAttributes(DWRdbmsRelationshipAttribute.class) returns them in foreign key order.
            attributes.addAll(loadRelationships(dbMetaData, catalog, name));

            return new DWRdbmsMetadata(name, fields, attributes,
                    loadPrimaryKeys(dbMetaData, catalog, name),
                    autoIncrement,
                    getTableMetadataValue(name, VERSION_CONTROL));
        } catch (SQLException e) {
            // SQL failures become unchecked with the table named in the message;
            // DWMetadataNotFoundException is not an SQLException, so it passes through unwrapped.
            throw new DWMetadataException(String.format("load metadata of table(%s) failed!", name), e);
        }
    }

    /**
     * The primary key columns in key order (JDBC returns them by column name).
     */
    private static List<String> loadPrimaryKeys(DatabaseMetaData dbMetaData, String catalog, String table) throws SQLException {
        // TreeMap sorts by KEY_SEQ. For a key declared (b, a), JDBC lists a first, but the result
        // is [b, a].
        Map<Short, String> keys = new TreeMap<>();
        try (ResultSet rs = dbMetaData.getPrimaryKeys(catalog, null, table)) {
            while (rs.next()) {
                keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
            }
        }
        // A table without a primary key gives an empty list, not null.
        return new ArrayList<>(keys.values());
    }

    /**
     * One relationship per foreign key referencing the table. The exported keys come ordered by
     * detail table and key sequence, so each foreign key's columns are collected in key order.
     */
    private static List<DWRdbmsRelationshipAttribute> loadRelationships(DatabaseMetaData dbMetaData, String catalog, String table) throws SQLException {
        // Grouped by detail catalog, detail table and constraint name, so two foreign keys from
        // one detail table stay apart; LinkedHashMap keeps the JDBC order.
        Map<List<String>, Map<String, String>> foreignKeys = new LinkedHashMap<>();
        try (ResultSet rs = dbMetaData.getExportedKeys(catalog, null, table)) {
            while (rs.next()) {
                List<String> foreignKey = Arrays.asList(rs.getString("FKTABLE_CAT"), rs.getString("FKTABLE_NAME"), rs.getString("FK_NAME"));
                // Maps the master column (PKCOLUMN_NAME) to the detail column (FKCOLUMN_NAME),
                // added in key order.
                foreignKeys.computeIfAbsent(foreignKey, k -> new LinkedHashMap<>())
                        .put(rs.getString("PKCOLUMN_NAME"), rs.getString("FKCOLUMN_NAME"));
            }
        }

        List<DWRdbmsRelationshipAttribute> relationships = new ArrayList<>();
        for (Map.Entry<List<String>, Map<String, String>> foreignKey : foreignKeys.entrySet()) {
            String detailCatalog = foreignKey.getKey().get(0);
            String detailTable = foreignKey.getKey().get(1);
            Map<String, String> joinColumns = foreignKey.getValue();
            // The detail key is read from the detail's own catalog, which can differ from the
            // master's. This costs one extra query per foreign key.
            List<String> detailPrimaryKeys = loadPrimaryKeys(dbMetaData, detailCatalog, detailTable);
            // Compared as sets, so order is ignored but case is not. Join {order_id} against the
            // key [order_id] is one-to-one; against [order_id, line_no] it is one-to-many.
            boolean oneToOne = new HashSet<>(joinColumns.values()).equals(new HashSet<>(detailPrimaryKeys));
            relationships.add(new DWRdbmsRelationshipAttribute(detailTable, joinColumns, oneToOne));
        }
        return relationships;
    }

    /**
     * BIT and BOOLEAN count as numeric; character, date and all other types do not.
     */
    private static boolean isNumeric(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * MariaDB gives string defaults quoted ('abc', a quote doubled inside); the quotes are removed
     * so the value can be bound. "NULL" (an explicit null default), numbers and expressions such
     * as current_timestamp() are kept as given.
     */
    private static String toDefaultValue(String columnDef) {
        // The length check keeps a lone "'" from being read as both quotes. For example, 'it''s'
        // becomes it's.
        if (columnDef != null && columnDef.length() >= 2 && columnDef.startsWith("'") && columnDef.endsWith("'")) {
            return columnDef.substring(1, columnDef.length() - 1).replace("''", "'");
        }
        return columnDef;
    }

    private static String getTableMetadataValue(String table, String attribute) {
        // Read on every call, not cached, and the bean must be in the context.
        DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
        String value = configProvider.getApplicationLayerValue(TABLE_METADATA_BUNDLE, table + "." + attribute);
        // A whitespace-only value counts as missing; others are trimmed, so " Y " reads as "Y".
        return StringUtils.hasText(value) ? value.trim() : null;
    }
}
