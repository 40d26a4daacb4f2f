/*
 * Maps the current request to a QueryRunner in two steps. getDSNameFromRepository reads a tenant
 * id from the request profile, using providers fetched from the Spring context, and looks up its
 * dsname in dataSourceTenants. getQueryRunnerFromRepository then looks that name up in
 * dataSources, and getRunnerFromRepository chains the two. Both maps are held as plain Object
 * fields and cast to Map on use; a subclass or the setters fill them, along with the
 * multipleDatasouce flag that gates runner lookups. The protected helpers support pool building:
 * parsing "key=value;" strings, applying dbcp2 sizing, checking required properties, finding
 * setters reflectively and converting values to setter types.
 */
package com.drarenor.app.dao.datasource;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.obnenia.component.dao.api.DaoRequestContextProvider;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DWAbstractTenantDataSource implements ITenantDataSource{

    private static final Log _log =
            LogFactory.getLog(DWAbstractTenantDataSource.class);

    private static final String _CLASSTAG = "[DWAbstractTenantDataSource] ";

    /*
     * 多租戶多datasource
     */
    protected boolean multipleDatasouce = false;
    /**
     * dsname與QueryRunner的對應
     */
    protected Object dataSources;

    /**
     * DataSource Tenants租戶資訊關聯
     */
    protected Object dataSourceTenants;

    /**
     * This private field only labels the debug line in getDSNameFromRepository.
     */
    private String columnTenantSid = DWDataSourceConstants.COLUMN_TENANTSID;
    private String columnTenantDsName = DWDataSourceConstants.COLUMN_DSNAME;

    @Override
    public Object getRunnerFromRepository() {
        // Returns before touching the request profile, so no Spring lookups happen in
        // single-datasource mode.
        if (!this.multipleDatasouce) {
            return null;
        }
        // A null from either lookup step yields null. The cast assumes the dataSources values are
        // QueryRunner instances, as DWTenantDataSource stores them.
        return (QueryRunner) getQueryRunnerFromRepository(getDSNameFromRepository());
    }

    /**
     * 依據profile內的tenantSid找出該datasource的name
     */
    public String getDSNameFromRepository(){
        String dsName = null;
        // Without a tenant map there is nothing to resolve, so null is returned.
        if( this.dataSourceTenants != null ){
            DaoRequestContextProvider requestContextProvider = (DaoRequestContextProvider) SpringContextUtils.getBean(DaoRequestContextProvider.BEAN_NAME);
            Map<String, Object> profile = requestContextProvider.getProfile();
            if(profile!=null){
                // A profile lacking this flag counts as enabled; a value that is present must be a
                // Boolean, or the cast throws ClassCastException.
                boolean isMDS = (Boolean)profile.getOrDefault(DWDataSourceConstants.TENANT_DATASOURCE_ENABLE, true); //是否開啟多datasource

                DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
                // The profile key holding the tenant id comes from DaoConfigProvider rather than
                // being fixed, and the value stored under it must be a Long.
                final String iamTenantSid = configProvider.getIAMTenantSidKey();
                Long tenantsid = (Long)profile.get(iamTenantSid);
                if (isMDS && tenantsid!=null) {
                    // The Long is wrapped as BigInteger before the lookup, and BigInteger.equals
                    // matches only BigInteger keys. So tenant 42L finds an entry only if the map
                    // holds BigInteger.valueOf(42), not Long 42.
                    dsName = (String) ((Map) this.dataSourceTenants).get(
                            BigInteger.valueOf(tenantsid));
                }
                _log.debug(_CLASSTAG + this.columnTenantSid + "=" + tenantsid + ", "
                    + this.columnTenantDsName + "=" + dsName + ", multipleDataSource=" + isMDS);
            }else{
                _log.debug(_CLASSTAG + "profile is null or don't contain key 'tenantSid'" + dsName);
            }
        }else{
            _log.debug(_CLASSTAG + "dataSourceTenants is null");

        }
        return dsName;
    }

    /**
     * 依據datasource的name找出該datasource
     */
    public Object getQueryRunnerFromRepository(String dsName) {
        Object result = null;
        // Null is returned when the mode is off, no map is set, or dsName is null, empty or
        // whitespace. A name absent from the map also yields null, though the debug line still
        // reports it.
        if (this.multipleDatasouce && this.dataSources != null && StringUtils.isNotBlank(dsName)) {

            result = ((Map)this.dataSources).get(dsName);
            _log.debug(_CLASSTAG + "using " + dsName);
        }
        return result;
    }

    /**
     * 依據tenantsid找出該datasource
     */
    public QueryRunner getQueryRunnerFromRepositoryByTenant(Object tenantsid) {
        // dataSourceTenants must be set, since it is dereferenced directly. The tenant id is used
        // as the key unchanged, without the BigInteger wrapping of the profile path, so its type
        // must match the stored keys.
        Map<String, Object> dataSourceTenants = (Map<String, Object>) this.getDataSourceTenants();
        String dsName = (String) dataSourceTenants.get(tenantsid);
        QueryRunner queryRunner = (QueryRunner) this.getQueryRunnerFromRepository(dsName);
        _log.debug(_CLASSTAG + "find tenantsid=" + tenantsid + ", get dsname=" + dsName);
        return queryRunner;
    }

    /**
     * DataSource for tenant連線配置處理
     */
    protected void connConfigHandle(BasicDataSource basicDataSource, String connectionProperties){
        // The raw string goes to the pool as is; the five sizing keys are then parsed separately
        // and applied through their typed setters.
        basicDataSource.setConnectionProperties(connectionProperties);
        final Map<String, Object> connectProperMap = this.convertConnectionPropertiesToMap(connectionProperties);
        final String initialSize = (String) connectProperMap.get(DWDataSourceConstants.CONN_INITIALSIZE);
        final String maxTotal = (String) connectProperMap.get(DWDataSourceConstants.CONN_MAXTOTAL);
        final String maxIdle = (String) connectProperMap.get(DWDataSourceConstants.CONN_MAXIDLE);
        final String minIdle = (String) connectProperMap.get(DWDataSourceConstants.CONN_MINIDLE);
        final String maxWaitMillis = (String) connectProperMap.get(DWDataSourceConstants.CONN_MAXWAITMILLIS);

        // Each value is applied only when NumberUtils.isDigits accepts it, so null, empty,
        // negative or decimal values leave the pool default. For "maxTotal=20;maxIdle=abc" only
        // setMaxTotal(20) runs. Digit strings beyond int range make parseInt throw
        // NumberFormatException.
        if( NumberUtils.isDigits(initialSize) ){
            basicDataSource.setInitialSize(Integer.parseInt(initialSize));
        }
        if( NumberUtils.isDigits(maxTotal) ){
            basicDataSource.setMaxTotal(Integer.parseInt(maxTotal));
        }
        if( NumberUtils.isDigits(maxIdle) ){
            basicDataSource.setMaxIdle(Integer.parseInt(maxIdle));
        }
        if( NumberUtils.isDigits(minIdle) ){
            basicDataSource.setMinIdle(Integer.parseInt(minIdle));
        }
        if( NumberUtils.isDigits(maxWaitMillis) ){
            // The value is parsed as int before widening, so waits above Integer.MAX_VALUE
            // milliseconds cannot be set here.
            basicDataSource.setMaxWaitMillis(Integer.parseInt(maxWaitMillis));
        }
    }

    /**
     * 取出dsconnectionproperties欄位(key=value)的內容給dataSource
     */
    protected Map<String, Object> convertConnectionPropertiesToMap(String connectionProperties) {
        // Null input throws NullPointerException. Keys and values are not trimmed, so "a = 1"
        // yields the key "a ".
        final String[] entries = connectionProperties.split(";");
        final Map<String, Object> result = new HashMap<>();

        for (String entry : entries) {
            if( entry.length() > 0) {
                final int index = entry.indexOf('='); // Find the first occurrence of '='
                // Entries with no '=', or with '=' first, are dropped, and only the first '='
                // splits. So "maxTotal=20;;url=x=y;=z;flag" gives {maxTotal=20, url=x=y}. A
                // repeated key keeps its last value.
                if( index > 0) {
                    String name = entry.substring(0, index);
                    String value = entry.substring(index + 1);
                    result.put(name, value);
                }
            }
        }
        return result;
    }

    /**
     * 檢查db基本屬性的值是否為空
     */
    protected void validDataSourceBaseProperty(Object driverClassName, Object url, Object username, Object password){
        // Checks run in this order and stop at the first failure. Any value whose toString is
        // non-blank passes, so a whitespace-only password is rejected like a null one.
        if(Objects.isNull(driverClassName) || StringUtils.isBlank(driverClassName.toString())){
            throw new DWTenantDataSourceException("DataSource property 'driverClassName' is empty.");
        }

        if(Objects.isNull(url) || StringUtils.isBlank(url.toString())){
            throw new DWTenantDataSourceException("DataSource property 'url' is empty.");
        }

        if(Objects.isNull(username) || StringUtils.isBlank(username.toString())){
            throw new DWTenantDataSourceException("DataSource property 'username' is empty.");
        }

        if(Objects.isNull(password) || StringUtils.isBlank(password.toString())){
            throw new DWTenantDataSourceException("DataSource property 'password' is empty.");
        }
    }

    /**
     * 獲取數據源內屬性的setter方法
     */
    protected Method findSetterMethod(DataSource dataSource, String propertyName){
        // Builds the setter name, so "maxTotal" becomes "setMaxTotal". An empty propertyName makes
        // substring throw StringIndexOutOfBoundsException.
        final String setterName = DWDataSourceConstants.FIELD_PREFIX + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
        Method setterMethod = null;
        // getDeclaredMethods includes non-public methods and has no fixed order, so with
        // overloaded one-argument setters the one picked is not predictable.
        for (Method method : dataSource.getClass().getDeclaredMethods()) {
            if (setterName.equals(method.getName())) {
                if (method.getParameterTypes().length == 1) {
                    setterMethod = method;
                    break;
                }
            }
        }

        if(Objects.isNull(setterMethod)){
            // Only the runtime class and its direct superclass are searched; a setter declared
            // higher up is not found and leads to the exception below.
            Class<?> superClazz = dataSource.getClass().getSuperclass();
            if(!Objects.isNull(superClazz)){
                for (Method method : superClazz.getDeclaredMethods()) {
                    if (setterName.equals(method.getName())) {
                        if (method.getParameterTypes().length == 1) {
                            setterMethod = method;

                            break;
                        }
                    }
                }
            }
        }

        if(Objects.isNull(setterMethod)){
            throw new DWTenantDataSourceException("DataSource setter method '" + setterName + "' not found.");
        }
        return setterMethod;
    }

    /**
     * 數據源屬性值型態轉型
     */
    protected Object convertPropertyValue(Object propertyValue, Class<?> parameterType){
        // parameter type trans
        if (propertyValue != null && !parameterType.isInstance(propertyValue)) {
            // Null values and values already of the target type pass through unchanged; otherwise
            // the value's toString is parsed. Primitive classes never satisfy isInstance, so an
            // Integer for an int parameter is re-parsed, giving the same number.
            if (parameterType == String.class) {
                propertyValue = propertyValue.toString();
            } else if (parameterType == Integer.class || parameterType == int.class) {
                // "20" becomes Integer 20; non-numeric text throws NumberFormatException.
                propertyValue = Integer.parseInt(propertyValue.toString());
            } else if (parameterType == Boolean.class || parameterType == boolean.class) {
                // parseBoolean gives true only for "true" in any letter case, so text such as
                // "yes" becomes false.
                propertyValue = Boolean.parseBoolean(propertyValue.toString());
            } else if (parameterType == Long.class || parameterType == long.class) {
                propertyValue = Long.parseLong(propertyValue.toString());
            }else{
                // Setters taking any other type, such as double, fail here.
                throw new IllegalArgumentException("Unsupported conversion from "
                        + String.valueOf(propertyValue.getClass()) + " to " + parameterType);
            }
        }
        return propertyValue;
    }

    @Override
    public boolean isMultipleDatasouce() {
        return this.multipleDatasouce;
    }

    /**
     * Filling the maps through their setters does not turn this on; it must be set as well for
     * runner lookups to return anything.
     */
    public void setMultipleDatasouce(boolean multipleDatasouce) {
        this.multipleDatasouce = multipleDatasouce;
    }

    public Object getDataSources() {
        return dataSources;
    }

    /**
     * Expected to be a Map from dsname to QueryRunner; the lookups cast it without checking.
     */
    public void setDataSources(Object dataSources) {
        this.dataSources = dataSources;
    }

    public Object getDataSourceTenants() {
        return dataSourceTenants;
    }

    /**
     * Expected to be a Map from tenant id to dsname; the profile-based lookup matches only
     * BigInteger keys.
     */
    public void setDataSourceTenants(Object dataSourceTenants) {
        this.dataSourceTenants = dataSourceTenants;
    }
}
