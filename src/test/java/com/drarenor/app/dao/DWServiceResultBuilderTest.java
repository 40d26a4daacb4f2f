/*
 * Checks DWServiceResultBuilder.build in two cases. Given plain data, it returns a result with the
 * given flag, message and the very same data object. Given a page result as data, it returns a
 * pagination result.
 */
package com.drarenor.app.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.drarenor.app.service.DWServiceResult;

class DWServiceResultBuilderTest {

    @Test
    void buildsPlainResultWithMessageAndData() {
        Object data = List.of("a");
        DWServiceResult result = DWServiceResultBuilder.build(false, "failed", data);
        assertFalse(result.isSuccess());
        assertEquals("failed", result.getMessage());
        assertSame(data, result.getData());
    }

    @Test
    void buildsPaginationResultFromPageResult() {
        // Page size 10 and row count 21 give pages of 10, 10 and 1 rows, which is why a page count
        // of 3 is expected.
        DWPaginationQueryBeanResult<String> page = new DWPaginationQueryBeanResult<>(10, 21);
        page.setCurrentPage(3, List.of("x"));
        DWServiceResult result = DWServiceResultBuilder.build(false, "ignored", page);
        DWServicePaginationResult pageResult = (DWServicePaginationResult) result;
        assertFalse(pageResult.isSuccess());
        assertEquals(21, pageResult.getRowCount());
        assertEquals(10, pageResult.getPageSize());
        assertEquals(3, pageResult.getPageCount());
        assertEquals(3, pageResult.getCurrentPage());
        assertEquals(List.of("x"), pageResult.getData());
        // For a page result the message passed to build is not kept, so it comes back null.
        assertTrue(pageResult.getMessage() == null);
    }
}
