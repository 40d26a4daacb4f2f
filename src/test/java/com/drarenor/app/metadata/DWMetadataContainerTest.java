/*
 * Loads table metadata from the live schema through DWMetadataContainer and checks what it holds:
 * fields in column order with their type, nullability and default, the primary key, the
 * auto-increment column, the version column, the default-value attributes, and relationships taken
 * from foreign keys that reference the table. A second lookup returns the cached instance even
 * after the table changes, and an unknown table throws.
 */
package com.drarenor.app.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.metadata.exceptions.DWMetadataNotFoundException;
import com.drarenor.app.metadata.rdbms.DWRdbmsAttributes;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;
import com.drarenor.app.metadata.rdbms.DWRdbmsRelationshipAttribute;

class DWMetadataContainerTest {

    @Test
    void rdbmsMetadataOfTableIsLoadedOnceAndMissingTableFails() {
        DWDao dao = DWTestContext.dao();
        // The detail tables are dropped before the master, whose id both of them reference.
        dao.update("DROP TABLE IF EXISTS q_meta_line");
        dao.update("DROP TABLE IF EXISTS q_meta_note");
        dao.update("DROP TABLE IF EXISTS q_meta_master");
        // The default 'a''b' uses SQL's doubled quote, so the metadata must report it as a'b.
        dao.update("CREATE TABLE q_meta_master (id INT AUTO_INCREMENT PRIMARY KEY, code VARCHAR(10) NOT NULL DEFAULT 'a''b',"
                + " qty DECIMAL(5, 2), version INT)");
        // The composite key makes q_meta_line a one-to-many detail, while q_meta_note's foreign
        // key is its whole primary key and is reported as one-to-one.
        dao.update("CREATE TABLE q_meta_line (master_id INT, line INT, PRIMARY KEY (master_id, line),"
                + " FOREIGN KEY (master_id) REFERENCES q_meta_master (id))");
        dao.update("CREATE TABLE q_meta_note (master_id INT PRIMARY KEY, FOREIGN KEY (master_id) REFERENCES q_meta_master (id))");

        DWRdbmsMetadata metadata = DWMetadataContainer.get("q_meta_master", DWRdbmsMetadata.class);
        assertEquals(List.of("id", "code", "qty", "version"), metadata.getFields().stream().map(f -> f.getName()).toList());
        // id is INT, code is VARCHAR and qty is DECIMAL, giving true, false, true.
        assertEquals(List.of(true, false, true), metadata.getFields().stream().limit(3).map(f -> f.isNumericType()).toList());
        // The primary key and the NOT NULL code column are not nullable, while qty is.
        assertEquals(List.of(false, false, true), metadata.getFields().stream().limit(3).map(f -> f.isNullable()).toList());
        // The field is found with the upper-case name CODE although the column is code.
        assertEquals("a'b", metadata.tryGetField("CODE").getDefaultValue());
        assertEquals(List.of(List.of("id"), "id", "version"), List.of(metadata.getPrimaryKeys(), metadata.getAutoIncrement(), metadata.getVersionControl()));
        assertEquals(List.of("Y", "N"), List.of(metadata.getAttribute(DWRdbmsAttributes.RDBMS_INSERT_DEFAULT_VALUE).getValue(),
                metadata.getAttribute(DWRdbmsAttributes.RDBMS_UPDATE_DEFAULT_VALUE).getValue()));
        List<DWRdbmsRelationshipAttribute> relations = List.copyOf(metadata.getAttributes(DWRdbmsRelationshipAttribute.class));
        assertEquals(List.of("q_meta_line", Map.of("id", "master_id"), false, "q_meta_note", Map.of("id", "master_id"), true),
                List.of(relations.get(0).getDetailTableName(), relations.get(0).getJoinColumns(), relations.get(0).isOneToOne(),
                        relations.get(1).getDetailTableName(), relations.get(1).getJoinColumns(), relations.get(1).isOneToOne()));

        // A column is added after the first load to show the cached metadata is not reloaded.
        dao.update("ALTER TABLE q_meta_master ADD COLUMN extra INT");
        assertSame(metadata, DWMetadataContainer.get("q_meta_master", DWRdbmsMetadata.class));

        // A table the schema lacks fails with a DWMetadataNotFoundException rather than returning
        // null.
        assertThrows(DWMetadataNotFoundException.class, () -> DWMetadataContainer.get("q_meta_missing", DWRdbmsMetadata.class));
    }
}
