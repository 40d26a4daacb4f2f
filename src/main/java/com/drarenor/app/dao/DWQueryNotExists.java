/*
 * Marks a NOT EXISTS sub-query test, reusing DWQueryExists for storage.
 */
package com.drarenor.app.dao;

public class DWQueryNotExists extends DWQueryExists{
  public DWQueryNotExists(DWSubQueryInfo subQueryInfo) {
    super(subQueryInfo);
  }
}
