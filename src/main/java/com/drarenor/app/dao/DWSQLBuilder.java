package com.drarenor.app.dao;

/**
 * Builds the SQL of an element.
 */
public interface DWSQLBuilder {
    /**
     * Returns the SQL of the element together with its parameters.
     */
    DWSqlInfo build();
}
