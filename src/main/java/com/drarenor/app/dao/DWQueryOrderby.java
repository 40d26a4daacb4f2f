/*
 * One ORDER BY item. The one-argument constructor defaults the direction to SORT_ASCENDING, and
 * setOrderby can later replace it with any string, since nothing checks it against the two
 * constants; the field name is fixed.
 */
package com.drarenor.app.dao;

import java.io.Serializable;

/**
 * One ORDER BY item: the field and its direction.
 */
public class DWQueryOrderby implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String SORT_ASCENDING = "ASC";
    public static final String SORT_DESCENDING = "DESC";

    private final String name;
    private String orderby;

    public DWQueryOrderby(String name) {
        this(name, SORT_ASCENDING);
    }

    public DWQueryOrderby(String name, String orderby) {
        this.name = name;
        this.orderby = orderby;
    }

    public String getName() {
        return name;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }
}
