/*
 * Shared names for the tenant datasource code: platform table and column names read by
 * DWTenantDataSource, bean property names and the setter prefix used when configuring pools,
 * configuration keys, and the profile flag checked in DWAbstractTenantDataSource. Most values are
 * literals. COLUMN_TENANTSID is computed during static initialization by fetching
 * DaoConfigProvider through SpringContextUtils, so the class initializes only once that bean can
 * be obtained.
 */
package com.drarenor.app.dao.datasource;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.Arrays;
import java.util.List;

public class DWDataSourceConstants {
    // dbcp2連線池屬性名
    public static final String CONN_INITIALSIZE = "initialSize";
    public static final String CONN_MAXTOTAL = "maxTotal";
    public static final String CONN_MAXIDLE = "maxIdle";
    public static final String CONN_MINIDLE = "minIdle";
    public static final String CONN_MAXWAITMILLIS = "maxWaitMillis";

    /**
     * Default Spring bean name of the DAO through which DWTenantDataSource reads its configuration
     * tables; the one-argument constructor overrides it.
     */
    public static final String PLANTFORM_DEFAULT_DAO_BEAN = "dw-dao";

    public static final String TABLE_DSCONFIG = "dw_datasource_config";

    public static final String TABLE_DSTENANT = "dw_datasource_tenant";

    /**
     * COLUMN_DSNAME and COLUMN_TENANTDSNAME share the value "dsname". A tenant row's dsname is
     * looked up among the config rows' dsnames, which is how the two tables are linked.
     */
    public static final String COLUMN_DSNAME = "dsname";

    public static final String COLUMN_DSURL = "dsurl";

    public static final String COLUMN_DSCLASSNAME = "dsclassname";

    public static final String COLUMN_DSUSERNAME = "username";

    public static final String COLUMN_DSPASSWORD = "password";

    public static final String COLUMN_DSCONNECTIONPROPERTIES = "connectionproperties";

    /**
     * This is not a literal: the tenant column name comes from DaoConfigProvider when the class
     * initializes, and the default tenant SQL selects it.
     */
    public static final String COLUMN_TENANTSID = getTenantColumnName();

    public static final String COLUMN_TENANTDSNAME = "dsname";

    public static final String COLUMN_DSTYPE = "dstype";

    /**
     * Prepended to the capitalized property name to form setter names in findSetterMethod.
     */
    public static final String FIELD_PREFIX = "set";
    /**
     * These names are set through a Spring BeanWrapper, so the chosen DataSource class needs
     * matching writable properties.
     */
    public static final String FIELD_DRIVER_CLASS_NAME = "driverClassName";
    public static final String FIELD_URL = "url";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_PASSWORD = "password";
    public static final String FIELD_TYPE = "type";

    //datasource前綴
    public static final String KEY_DS_PREFIX = "dap.dwdao";

    //multipleTenant時要處理的dsnames都需在此先定義好
    public static final String KEY_DS_TENANT_NAMES = "dap.dwdao.tenant.dsnames";

    //multipleTenant時要處理的dsname其連接池的tenant前綴
    public static final String KEY_DS_TENANT_PREFIX = "dap.dwdao.%s.datasource";

    //multipleTenant時要處理的dsname其對應的tenantsid設定key
    public static final String KEY_DS_TENANT_SID = "dap.dwdao.%s.tenantsid";
    public static final String SEATA_DATA_SOURCE_PROXY = "io.seata.rm.datasource.DataSourceProxy";
    public static final String SEATA_ENABLED = "seata.enabled";

    public static final String KEY_MULTIPLE_CONFING_FILENAME = "module";
    public static final String KEY_MULTIPLE_CONFIG_FILE_DS = "daoMultipleDataSourceConfigProperties";
    public static final String KEY_MULTIPLE_CONFIG_FILE_TENANT = "daoMultipleDataSourceTenantProperties";

    public static final String KEY_MULTIPLE_CONFIG_DEFAULT_CLAZZ_NAME = DWTenantDataSource.class.getName();
    public static final String KEY_MULTIPLE_CONFIG_DEFAULT_DS_FILE_NAME = "datasource-config.yaml";
    public static final String KEY_MULTIPLE_CONFIG_DEFAULT_TENANT_FILE_NAME = "datasource-tenant.yaml";

    /**
     * Passed with the module name to DWMultipleDataSourcePropertiesUtil.getSqlByParamKey; a blank
     * result makes DWTenantDataSource build its default SELECT.
     */
    public static final String KEY_MULTIPLE_SQL_CONFIG = "daoMultipleDataSourceConfigSql";
    public static final String KEY_MULTIPLE_SQL_TENANT = "daoMultipleDataSourceTenantSql";

    public static final List<String> KEY_MULTIPLE_SYS_MODULES = Arrays.asList("DWSys", "RequestHelper");

    /**
     * Profile key read in getDSNameFromRepository. When it is missing the feature counts as
     * enabled, and a value that is present must be a Boolean.
     */
    public static final String TENANT_DATASOURCE_ENABLE = "multipleTenantDSEnable";

    /**
     * Called from the COLUMN_TENANTSID initializer.
     */
    private static String getTenantColumnName(){
        DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
        return configProvider.getTenantColumnName();
    }
}
