/*
 * Groups the four DAO settings sections (management fields, data set, SQL filter and result set
 * filter) and keeps one process-wide default instance in a static field. Each getter, static or
 * not, throws a RuntimeException instead of returning null when its value was never set, so
 * callers learn at the first read that setup is incomplete. Setters accept any value, including
 * null, which puts the matching getter back into its throwing state.
 */
package com.drarenor.app.dao.properties;

public class DWDaoProperties {
    private DWDaoMgmtFieldProperties mgmtFieldProperties;
    private DWDaoDataSetProperties dataSetProperties;
    private DWDaoSqlFilterProperties daoSqlFilterProperties;
    private DWDaoResultSetFilterProperties daoResultSetFilterProperties;


    /**
     * Null until setDefaultDaoProperties is called; read only through getDefaultProperties.
     */
    private static DWDaoProperties defaultProperties;

    public static DWDaoProperties getDefaultProperties() {
        if (defaultProperties == null) {
            throw new RuntimeException("DWDaoProperties defaultProperties is not ready, please contact DAP for this issue.");
        } else {
            return defaultProperties;
        }

    }

    /**
     * Named setDefaultDaoProperties, not setDefaultProperties as in DWDaoDataSourceProperties, so
     * code setting both defaults must use the two different names.
     */
    public static void setDefaultDaoProperties(DWDaoProperties defaultProperties) {
        DWDaoProperties.defaultProperties = defaultProperties;
    }

    /**
     * Guards only this one section: an instance may have some sections set and others not, and
     * only reading an unset one throws.
     */
    public DWDaoMgmtFieldProperties getMgmtFieldProperties() {
        if (mgmtFieldProperties == null) {
            throw new RuntimeException("DWDaoProperties defaultProperties.mgmtFieldProperties is not ready, please contact DAP for this issue.");
        } else {
            return mgmtFieldProperties;
        }
    }

    public void setMgmtFieldProperties(DWDaoMgmtFieldProperties mgmtFieldProperties) {
        this.mgmtFieldProperties = mgmtFieldProperties;
    }

    public DWDaoDataSetProperties getDataSetProperties() {
        if (dataSetProperties == null) {
            throw new RuntimeException("DWDaoProperties defaultProperties.dataSetProperties is not ready, please contact DAP for this issue.");
        } else {
            return dataSetProperties;
        }
    }

    public void setDataSetProperties(DWDaoDataSetProperties dataSetProperties) {
        this.dataSetProperties = dataSetProperties;
    }

    public DWDaoSqlFilterProperties getDaoSqlFilterProperties() {
        if (daoSqlFilterProperties == null) {
            throw new RuntimeException("DWDaoProperties defaultProperties.daoSqlFilterProperties is not ready, please contact DAP for this issue.");
        } else {
            return daoSqlFilterProperties;
        }
    }

    public void setDaoSqlFilterProperties(DWDaoSqlFilterProperties daoSqlFilterProperties) {
        this.daoSqlFilterProperties = daoSqlFilterProperties;
    }

    public DWDaoResultSetFilterProperties getDaoResultSetFilterProperties() {
        if (daoResultSetFilterProperties == null) {
            throw new RuntimeException("DWDaoProperties defaultProperties.daoResultSetFilterProperties is not ready, please contact DAP for this issue.");
        } else {
            return daoResultSetFilterProperties;
        }
    }

    public void setDaoResultSetFilterProperties(DWDaoResultSetFilterProperties daoResultSetFilterProperties) {
        this.daoResultSetFilterProperties = daoResultSetFilterProperties;
    }
}
