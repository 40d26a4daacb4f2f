/*
 * Checks the message of a failed statement. Normally it shows the SQL and the parameters. With the
 * SQL mask property on, the statement text is replaced by a marker and the parameters are kept.
 * The shared default properties are reset in finally.
 */
package com.drarenor.app.data.exceptions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.drarenor.app.DWTestContext;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.properties.DWDaoDataSetProperties;
import com.drarenor.app.dao.properties.DWDaoProperties;

class DWDaoExceptionHandlerTest {

    @Test
    void sqlMaskReplacesTheStatementInTheFailureMessage() {
        DWDao dao = DWTestContext.dao();
        DWDaoDataSetProperties properties = DWDaoProperties.getDefaultProperties().getDataSetProperties();
        String sql = "SELECT t_missing_column FROM DUAL WHERE 1 = ?";
        // The missing column makes the select fail; the SQL text appears in the message of the
        // cause, not of the ExecuteException itself.
        String plain = assertThrows(ExecuteException.class, () -> dao.select(sql, 1)).getCause().getMessage();
        assertTrue(plain.contains("Query: " + sql + " Parameters: [1]"), plain);
        properties.setDwdaoExceptionSQLMask(true);
        try {
            String masked = assertThrows(ExecuteException.class, () -> dao.select(sql, 1)).getCause().getMessage();
            assertTrue(masked.contains("Query:##sql-mask## Parameters: [1]"), masked);
            assertFalse(masked.contains(sql), masked);
            // Updates are masked too, and a statement with no parameters ends with an empty
            // parameter list.
            masked = assertThrows(ExecuteException.class, () -> dao.update("UPDATE t_missing_table SET a = 1")).getCause().getMessage();
            assertTrue(masked.endsWith("Query:##sql-mask## Parameters: []"), masked);
        } finally {
            properties.setDwdaoExceptionSQLMask(false);
        }
    }
}
