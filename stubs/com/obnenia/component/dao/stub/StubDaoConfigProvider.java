/*
 * Stand-in for the host platform: DaoConfigProvider with the tenant, crypto, app and seata
 * settings from the Spring Environment (plain defaults when unset) and layer values read from the
 * classpath property file named after the bundle, e.g. tableMetadata.properties. There are no
 * modules, so the module layer is the application layer.
 */
package com.obnenia.component.dao.stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.springframework.core.env.Environment;
import org.springframework.core.io.support.PropertiesLoaderUtils;

import com.drarenor.app.dao.datasource.DWDataSourceConstants;
import com.obnenia.component.dao.api.DaoConfigProvider;

/**
 * Settings: tenantEnabled (false), tenantColumnName (tenantsid), iamTenantSidKey (tenantSid), the
 * SQL tags tenantTag, sqlTenantNameTag, sqlTenantValueTag, tenantIgnoreTag, sqlIgnoreTenantNameTag,
 * sqlIgnoreTenantValueTag (${tenantsid}, ${tenantsidName}, ${tenantsidValue}, ${tenantsidIgnore},
 * ${tenantsidIgnoreName}, ${tenantsidIgnoreValue}), appId (dwdao), dbUseGlobalCryptoKey (false),
 * dataSourceName (dw-dataSource), seata.enabled (false).
 */
public class StubDaoConfigProvider implements DaoConfigProvider {

	private final Environment env;

	public StubDaoConfigProvider(Environment env) {
		this.env = env;
	}

	@Override
	public String getSeataEnabled(String moduleName) {
		return env.getProperty(DWDataSourceConstants.SEATA_ENABLED, "false");
	}

	@Override
	public String getAppId(String moduleName) {
		return env.getProperty("appId", "dwdao");
	}

	@Override
	public String getModuleLayerValue(String moduleName, String propertyResourceBundleBaseName, String key) {
		return getApplicationLayerValue(propertyResourceBundleBaseName, key);
	}

	@Override
	public String getModuleLayerValue(String moduleName, String propertyResourceBundleBaseName, String key,
			String defaultValue) {
		return getApplicationLayerValue(propertyResourceBundleBaseName, key, defaultValue);
	}

	@Override
	public Properties getModuleLayerProperties(String moduleName, String propertyResourceBundleBaseName) {
		return getApplicationLayerProperties(propertyResourceBundleBaseName);
	}

	@Override
	public String getApplicationLayerValue(String propertyResourceBundleBaseName, String key) {
		return getApplicationLayerProperties(propertyResourceBundleBaseName).getProperty(key);
	}

	@Override
	public String getApplicationLayerValue(String propertyResourceBundleBaseName, String key, String defaultValue) {
		return getApplicationLayerProperties(propertyResourceBundleBaseName).getProperty(key, defaultValue);
	}

	/**
	 * The classpath file {bundle}.properties; empty when there is none.
	 */
	@Override
	public Properties getApplicationLayerProperties(String propertyResourceBundleBaseName) {
		try {
			return PropertiesLoaderUtils.loadAllProperties(propertyResourceBundleBaseName + ".properties");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean isTenantenabled() {
		return env.getProperty("tenantEnabled", Boolean.class, false);
	}

	@Override
	public String getIAMTenantSidKey() {
		return env.getProperty("iamTenantSidKey", "tenantSid");
	}

	@Override
	public String getTenantColumnName() {
		return env.getProperty("tenantColumnName", "tenantsid");
	}

	@Override
	public String getTenantTagByColumnName() {
		return env.getProperty("tenantTag", "${tenantsid}");
	}

	@Override
	public String getSqlTenantNameTag() {
		return env.getProperty("sqlTenantNameTag", "${tenantsidName}");
	}

	@Override
	public String getSqlTenantValueTag() {
		return env.getProperty("sqlTenantValueTag", "${tenantsidValue}");
	}

	@Override
	public String getTenantIgnoreTagByColumnName() {
		return env.getProperty("tenantIgnoreTag", "${tenantsidIgnore}");
	}

	@Override
	public String getSqlIgnoreTenantNameTag() {
		return env.getProperty("sqlIgnoreTenantNameTag", "${tenantsidIgnoreName}");
	}

	@Override
	public String getSqlIgnoreTenantValueTag() {
		return env.getProperty("sqlIgnoreTenantValueTag", "${tenantsidIgnoreValue}");
	}

	@Override
	public String getDataSource() {
		return env.getProperty("dataSourceName", "dw-dataSource");
	}

	@Override
	public String dbUseGlobalCryptoKey() {
		return env.getProperty("dbUseGlobalCryptoKey", "false");
	}
}
