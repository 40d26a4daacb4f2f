/*
 * EXISTS element of a query condition wrapping a subquery; the constructor rejects null with
 * NullPointerException.
 */
package com.drarenor.app.dao;

import java.util.Objects;

public class DWQueryExists implements DWQueryElement {
    private DWSubQueryInfo subQueryInfo;

    public DWQueryExists(DWSubQueryInfo subQueryInfo) {
        Objects.requireNonNull(subQueryInfo);
        this.subQueryInfo = subQueryInfo;
    }

    public DWSubQueryInfo getSubQueryInfo() {
        return this.subQueryInfo;
    }
}
