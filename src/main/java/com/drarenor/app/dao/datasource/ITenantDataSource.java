package com.drarenor.app.dao.datasource;

/**
 * Registry of the tenants' query runners.
 */
public interface ITenantDataSource {
    /**
     * The runner of the current request's tenant, or null when there are no tenant data sources.
     */
    Object getRunnerFromRepository();

    boolean isMultipleDatasouce();

    void initialize();

    void initialize(String moduleName);
}
