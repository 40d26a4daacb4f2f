/*
 * DAO interface that adds nothing to the generic data-set DAO contract.
 */
package com.drarenor.app.dao;

import com.drarenor.app.dao.generic.DWDataSetDao;

public interface DWDao extends DWDataSetDao {
}
