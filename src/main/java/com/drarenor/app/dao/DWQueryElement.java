package com.drarenor.app.dao;

import java.io.Serializable;

/**
 * Marker of an element of a query condition.
 */
public interface DWQueryElement extends Serializable {
}
