-- Tenant data sources, read by DWTenantDataSource from the platform database (MySQL/MariaDB).
-- One row per data source; dstype names a javax.sql.DataSource class (empty: DWBasicDataSource),
-- connectionproperties holds name=value pairs separated by ';'.
CREATE TABLE dw_datasource_config (
  dsname VARCHAR(100) NOT NULL PRIMARY KEY,
  dsurl VARCHAR(500) NOT NULL,
  dsclassname VARCHAR(200) NOT NULL,
  username VARCHAR(100) NOT NULL,
  password VARCHAR(200) NOT NULL,
  connectionproperties VARCHAR(1000),
  dstype VARCHAR(200)
);

-- The data source of each tenant; the column is named by the setting tenantColumnName. It is
-- unsigned, so the driver returns it as BigInteger, the type the tenant lookup uses.
CREATE TABLE dw_datasource_tenant (
  tenantsid BIGINT UNSIGNED NOT NULL PRIMARY KEY,
  dsname VARCHAR(100) NOT NULL
);
