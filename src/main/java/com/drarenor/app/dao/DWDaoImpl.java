/*
 * Concrete DAO built on the generic data-set implementation, handing it the supplied dbutils
 * QueryRunner.
 */
package com.drarenor.app.dao;

import com.drarenor.app.dao.generic.DWDataSetDaoImpl;

import org.apache.commons.dbutils.QueryRunner;

public class DWDaoImpl extends DWDataSetDaoImpl implements DWDao {
    public DWDaoImpl(QueryRunner queryRunner) {
        super(queryRunner);
    }
}
