/*
 * Unchecked exception thrown when a tenant datasource cannot be checked, built or configured.
 */
package com.drarenor.app.dao.datasource;

public class DWTenantDataSourceException extends RuntimeException{

    public DWTenantDataSourceException(String msg) {
        super(msg);
    }

    public DWTenantDataSourceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
