/*
 * Builds one connection pool per row of the platform's datasource config table and a
 * tenant-to-dsname map from its tenant table, reading both through a DWDaoImpl bean. It stores
 * them in the inherited dataSources and dataSourceTenants fields. Both constructors run initialize
 * at once: it resolves the module name, picks module-specific or default SQL in initSql, and turns
 * multipleDatasouce on only when both queries produced entries. Each pool is wrapped in a
 * TransactionAwareDataSourceProxy and then a QueryRunner. Exceptions during initialize are logged
 * rather than thrown, so a failed setup leaves the flag as it was.
 */
package com.drarenor.app.dao.datasource;

import com.obnenia.component.dao.api.DaoModuleNameProvider;
import com.drarenor.app.dao.DWDaoImpl;
import com.drarenor.app.dao.datasource.utils.DWMultipleDataSourcePropertiesUtil;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.DWBasicDataSource;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

public class DWTenantDataSource extends DWAbstractTenantDataSource {

    private static Log _log = LogFactory.getLog(DWTenantDataSource.class);
    private static String _CLASSTAG = "[DWTenantDataSource] ";

    private String tableDsConfig = DWDataSourceConstants.TABLE_DSCONFIG;

    private String tableDsTenant = DWDataSourceConstants.TABLE_DSTENANT;

    private String columnDsName = DWDataSourceConstants.COLUMN_DSNAME;

    private String columnDsUrl = DWDataSourceConstants.COLUMN_DSURL;

    private String columnDsUsername = DWDataSourceConstants.COLUMN_DSUSERNAME;

    private String columnDsPassword = DWDataSourceConstants.COLUMN_DSPASSWORD;

    private String columnDsClassName = DWDataSourceConstants.COLUMN_DSCLASSNAME;

    private String columnDsConnectionProperties = DWDataSourceConstants.COLUMN_DSCONNECTIONPROPERTIES;

    private String columnDsType = DWDataSourceConstants.COLUMN_DSTYPE;

    private String columnTenantSid = DWDataSourceConstants.COLUMN_TENANTSID;

    private String columnTenantDsName = DWDataSourceConstants.COLUMN_TENANTDSNAME;

    /**
     * Names the Spring bean queried for the config and tenant tables; that bean must be a
     * DWDaoImpl.
     */
    private String sourceBeanName = DWDataSourceConstants.PLANTFORM_DEFAULT_DAO_BEAN;

    /**
     * Set by initSql on every initialize call, either from module configuration or as a default
     * SELECT.
     */
    private String datasourceConfigSql;

    private String datasourceTenantSql;

    public DWTenantDataSource(){
        initialize();
    }

    /**
     * sourceBeanName is assigned before initialize, so the lookup uses the given bean; field
     * initializers have already set the column names by then.
     */
    public DWTenantDataSource(String sourceBeanName){
        this.sourceBeanName = sourceBeanName;
        initialize();
    }

    @Override
    public void initialize() {
        // The module name decides which module-specific SQL initSql looks for.
        DaoModuleNameProvider moduleNameProvider
                = (DaoModuleNameProvider) SpringContextUtils.getBean(DaoModuleNameProvider.BEAN_NAME);

        String currentModuleName = moduleNameProvider.getCurrentModuleName();

        initialize(currentModuleName);
    }

    @Override
    public void initialize(String moduleName) {
        boolean isConfigData = false;
        boolean isTenantData = false;
        try {
            // A bean of another type makes this cast throw ClassCastException, which the catch
            // below logs, and multiple mode stays off.
            DWDaoImpl dwdao = (DWDaoImpl) SpringContextUtils.getBean(this.sourceBeanName);
            if(dwdao!=null){
                /*
                 * 當sourcebean是DWDaoImpl且判斷有dw_datasource_config表才執行,
                 * 才讀dw_datasource_config/dw_datasource_tenant
                 */
                if( this.existsDsConfigTable(this.tableDsConfig, dwdao.getQueryRunner().getDataSource()) ){
                    DWDataSetOperationOption option = new DWDataSetOperationOption();
                    option.setTenantEnabled(false);

                    initSql(moduleName);
                    List<Map<String, Object>> dbList = dwdao.select(option, this.datasourceConfigSql);
                    if( dbList!=null && dbList.size()>0 ){
                        isConfigData = true;
                        Map<Object, Object> tempDataSources = new HashMap<>();
                        for( Map<String, Object> row : dbList ){
                            String dsName = (String) row.get(this.columnDsName);
                            // A row whose pool cannot be created or configured throws and aborts
                            // the loop. Because the map is published only after the loop,
                            // dataSources keeps its previous value.
                            DataSource dataSource = this.createDataSource(row);
                            TransactionAwareDataSourceProxy transactionAwareDataSourceProxy =
                                    new TransactionAwareDataSourceProxy(dataSource);
                            QueryRunner queryRunner = new QueryRunner(transactionAwareDataSourceProxy);
                            // Keyed by the row's dsname, so a repeated dsname keeps the last row's
                            // runner.
                            tempDataSources.put(row.get(this.columnDsName), queryRunner);
                            _log.debug(_CLASSTAG+" found dsname:"+row.get(this.columnDsName));
                        }
                        // Replaces the whole map rather than merging, so a later initialize drops
                        // names no longer in the table.
                        this.dataSources = tempDataSources;
                    }else{
                        _log.debug(_CLASSTAG+"no data in datasourceConfigSql");
                    }


                    // Tenant rows are read only when config rows exist, since without runners no
                    // tenant mapping could lead to one.
                    if( isConfigData ){
                        // DataSource Tenants
                        List<Map<String, Object>> dbTenantList = dwdao.select(option, this.datasourceTenantSql);

                        Map<Object, Object> tempDataSourceTenants =
                                this.getTenantDataSourceNameRelation(dbTenantList);
                        // An empty tenant result leaves dataSourceTenants untouched and
                        // isTenantData false, so the flag below stays off.
                        if(tempDataSourceTenants!=null && tempDataSourceTenants.size()>0){
                            isTenantData = true;
                            this.dataSourceTenants = tempDataSourceTenants;
                        }
                    }else{
                        _log.debug(_CLASSTAG+"no data in datasourceTenantSql");
                    }
                }else{
                    _log.warn(String.format("The table '%s' doesn't exist in the platform database", this.tableDsConfig));

                }
            }else{
                _log.warn(_CLASSTAG + this.sourceBeanName + " is null, ignore tenant multiple datasource");
            }

            // This method only ever sets the flag to true; a later initialize that finds no data
            // does not reset it.
            if (isConfigData && isTenantData) {
                this.multipleDatasouce = true;
            }
        } catch (Exception e) {
            _log.error(_CLASSTAG + "initialize error", e);
        }
    }

    /**
     * initSql overwrites this field on every initialize, so a value set here is replaced the next
     * time initialize runs.
     */
    public void setDatasourceConfigSql(String datasourceConfigSql) {
        this.datasourceConfigSql = datasourceConfigSql;
    }

    public String getDatasourceConfigSql() {
        return datasourceConfigSql;
    }

    public String getDatasourceTenantSql() {
        return datasourceTenantSql;
    }

    public void setDatasourceTenantSql(String datasourceTenantSql) {
        this.datasourceTenantSql = datasourceTenantSql;
    }

    private void initSql(String moduleName){
        // Custom SQL is looked up per module. It must still return columns under the names in the
        // column fields, because rows are read by those keys.
        final String tempDatasourceConfigSql = DWMultipleDataSourcePropertiesUtil.getSqlByParamKey(
                DWDataSourceConstants.KEY_MULTIPLE_SQL_CONFIG, moduleName);
        final String tempDatasourceTenantSql = DWMultipleDataSourcePropertiesUtil.getSqlByParamKey(
                DWDataSourceConstants.KEY_MULTIPLE_SQL_TENANT, moduleName);

        if(StringUtils.isNotBlank(tempDatasourceConfigSql)){
            this.setDatasourceConfigSql(tempDatasourceConfigSql);
        }else{
            // With the default names this becomes "SELECT
            // dsname,dsurl,dsclassname,username,password,connectionproperties,dstype FROM
            // dw_datasource_config".
            this.datasourceConfigSql = "SELECT "+this.columnDsName
                    +","+this.columnDsUrl
                    +","+this.columnDsClassName
                    +","+this.columnDsUsername
                    +","+this.columnDsPassword
                    +","+this.columnDsConnectionProperties
                    +","+this.columnDsType
                    +" FROM "+tableDsConfig;
        }

        if(StringUtils.isNotBlank(tempDatasourceTenantSql)){
            this.setDatasourceTenantSql(tempDatasourceTenantSql);
        }else{
            // Selects the tenant column named by DaoConfigProvider and dsname from
            // dw_datasource_tenant.
            this.datasourceTenantSql = "SELECT "+this.columnTenantSid+","+this.columnTenantDsName
                    +" FROM "+ this.tableDsTenant;
        }

    }

    public Map<Object, Object> getTenantDataSourceNameRelation(List<Map<String, Object>> dbTenantList){
        // Null or empty input yields an empty map, never null, and a repeated tenant id keeps the
        // last dsname. Keys keep whatever type the driver returned, and the base class's profile
        // lookup matches only BigInteger keys.
        Map<Object, Object> retVal = new HashMap<>();

        if(dbTenantList!=null && dbTenantList.size()>0){
            for(Map<String, Object> row : dbTenantList){
                retVal.put(row.get(this.columnTenantSid), row.get(this.columnTenantDsName));
                _log.debug(_CLASSTAG+" found tenant-dsname("+row.get(this.columnTenantSid)+","+row.get(this.columnTenantDsName)+")");
            }
        }
        return retVal;
    }

    private DataSource createDataSource(Map<String, Object> dbItem) {
        DataSource dataSource;

        Object dataSourceTypeObj = dbItem.get(DWDataSourceConstants.COLUMN_DSTYPE);

        // A blank or missing dstype falls back to DWBasicDataSource. Otherwise the value must be a
        // fully qualified DataSource class name with an accessible no-argument constructor.
        if(Objects.isNull(dataSourceTypeObj) || StringUtils.isBlank(dataSourceTypeObj.toString())){
            dataSource = new DWBasicDataSource();
        }else{
            try {
                Class<? extends DataSource> dataSourceType =
                        (Class<? extends DataSource>) Class.forName(dataSourceTypeObj.toString());
                dataSource = dataSourceType.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // Class-loading, cast and construction failures are all wrapped here, which aborts
                // the enclosing initialize.
                throw new DWTenantDataSourceException("Failed to create DataSource['"
                        + dataSourceTypeObj + "'] instance", e);
            }
        }

        this.setProperties(dataSource, dbItem);

        return dataSource;
    }

    private void setProperties(DataSource dataSource, Map<String, Object> dbItem) {
        final Object driverClassNameVal = dbItem.get(this.columnDsClassName);
        final Object urlVal = dbItem.get(this.columnDsUrl);
        final Object usernameVal = dbItem.get(this.columnDsUsername);
        final Object passwordVal = dbItem.get(this.columnDsPassword);

        // Validation runs before any property is set, so a row missing a base value fails without
        // partly configuring the pool.
        super.validDataSourceBaseProperty(driverClassNameVal, urlVal, usernameVal, passwordVal);

        // BeanWrapper sets by property name, so the chosen type must expose writable
        // driverClassName, url, username and password properties.
        final BeanWrapper beanWrapper = new BeanWrapperImpl(dataSource);
        beanWrapper.setPropertyValue(DWDataSourceConstants.FIELD_DRIVER_CLASS_NAME, driverClassNameVal.toString());
        beanWrapper.setPropertyValue(DWDataSourceConstants.FIELD_URL, urlVal.toString());
        beanWrapper.setPropertyValue(DWDataSourceConstants.FIELD_USERNAME, usernameVal.toString());
        beanWrapper.setPropertyValue(DWDataSourceConstants.FIELD_PASSWORD, passwordVal.toString());

        final Object connectionOptionsVal = dbItem.get(this.columnDsConnectionProperties);
        // A missing connection properties value means only the four base properties are set.
        if( Objects.isNull(connectionOptionsVal) ) return;

        final Map<String, Object> connectionOptions = super.convertConnectionPropertiesToMap(connectionOptionsVal.toString());

        for (Map.Entry<String, ?> entry : connectionOptions.entrySet()) {
            String propertyName = entry.getKey();
            Object propertyValue = entry.getValue();

            //取得setter方法
            final Method setterMethod = super.findSetterMethod(dataSource, propertyName);

            if (ArrayUtils.isEmpty(setterMethod.getParameterTypes())) {
                throw new DWTenantDataSourceException("DataSource property '" + propertyName
                        + "' setter method not found.");
            }

            // The value is first converted to the setter's parameter type, so "maxTotal=20"
            // against a setter taking int gives Integer 20.
            final Object fieldValue = super.convertPropertyValue(propertyValue, setterMethod.getParameterTypes()[0]);
            beanWrapper.setPropertyValue(propertyName, fieldValue);
        }
    }

    private boolean existsDsConfigTable(String tableName, DataSource dataSource){
        // The connection is borrowed from the platform DataSource and closed by
        // try-with-resources.
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData metaData = connection.getMetaData();
            String catalog = connection.getCatalog();
            String schema = connection.getSchema();
            // Metadata lookups match the stored case of the name, which varies by database, so
            // upper case is tried before lower case. Only the connection's current catalog and
            // schema and the TABLE type are searched, so a view of that name is not found.
            ResultSet tables = metaData.getTables(catalog, schema, tableName.toUpperCase(),
                    new String[]{"TABLE"});
            boolean exists = tables.next();
            // 检测小写
            if( !exists ){
                tables = metaData.getTables(catalog, schema, tableName.toLowerCase(),
                        new String[]{"TABLE"});
                exists = tables.next();
            }
            return exists;
        } catch (Exception e) {
            throw new DWTenantDataSourceException(
                    String.format("Failed to check the table '%s' from database", tableName), e);
        }
    }
}
