/*
 * Resolves data-source settings for the multi-tenant DAO layer through the DaoConfigProvider bean,
 * reading the module layer when a module name is known and the application layer otherwise. Module
 * names come either from the caller or from the DaoModuleNameProvider bean's current module. The
 * static paramFileName names the configuration file holding the lookup keys and is shared by every
 * call, so setting it changes the results of the config, tenant and properties lookups
 * process-wide. The config and tenant lookups run in two steps: they first read a file name from
 * that configuration, then load the named file.
 */
package com.drarenor.app.dao.datasource.utils;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.obnenia.component.dao.api.DaoModuleNameProvider;
import com.drarenor.app.dao.datasource.DWDataSourceConstants;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 多租戶 模組切分 不做預設服務名稱 module-dataSource為多租戶資料來源 applicaiton-dataSource為冗餘資料來源
 */

public class DWMultipleDataSourcePropertiesUtil {
	
	private static Log _log = LogFactory.getLog(DWMultipleDataSourcePropertiesUtil.class);
	private static String _CLASSTAG = "[DWMultipleDataSourcePropertiesUtil] ";
	
    /**
     * Starts as the KEY_MULTIPLE_CONFING_FILENAME constant and stays so until
     * paramFileName(String) replaces it.
     */
    private static String paramFileName = DWDataSourceConstants.KEY_MULTIPLE_CONFING_FILENAME;

    private static DWMultipleDataSourcePropertiesUtil multipleDataSourceUtil = new DWMultipleDataSourcePropertiesUtil();

    /**
     * Overwrites the shared file name for every later lookup in the process and returns the one
     * static instance rather than a new object.
     */
    public static DWMultipleDataSourcePropertiesUtil paramFileName(String paramFileName) {
        DWMultipleDataSourcePropertiesUtil.paramFileName = paramFileName;
        return multipleDataSourceUtil;
    }
    
    private static final String APPLICATION_CONFIG_PROPERTIES = "application";
    
    /**
     * Always reads the KEY_MULTIPLE_CONFING_FILENAME configuration, so a name set through
     * paramFileName(String) has no effect here; only the first optional argument is read, as the
     * module name.
     */
    public static String getSqlByParamKey(String key,String ...params) {
    	String queryModuleName;
     	if(params != null && params.length > 0){	//改方法給外部呼叫可以直接指定module name
     		queryModuleName = params[0];
     	}else{
    		DaoModuleNameProvider moduleNameProvider = (DaoModuleNameProvider) SpringContextUtils.getBean(DaoModuleNameProvider.BEAN_NAME);
    		queryModuleName =  moduleNameProvider.getCurrentModuleName();
    	}
     	
    	String propertiesName = DWDataSourceConstants.KEY_MULTIPLE_CONFING_FILENAME;
    	
    	String sql =  "";
		DaoConfigProvider configProvider = (DaoConfigProvider)SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
		// A null module name, whether passed in params[0] or returned by the provider, falls back
		// to the application layer; an empty string is still treated as a module name.
		if(queryModuleName != null) {
			sql = configProvider.getModuleLayerValue(queryModuleName, propertiesName, key);
		} else {
			sql = configProvider.getApplicationLayerValue(propertiesName,key);
		}
		return sql;
    }

	public static Properties getMultipleDataSourceConfig() {
		DaoModuleNameProvider moduleNameProvider = (DaoModuleNameProvider) SpringContextUtils.getBean(DaoModuleNameProvider.BEAN_NAME);
		String currentModuleName = moduleNameProvider.getCurrentModuleName();
		return getMultipleDataSourceConfig(currentModuleName);
    }
    
    /**
     * 獲取定義在 模組服務 中的 模組信息
     *
     * @param moduleName 模組名
     */
    public static Properties getMultipleDataSourceProperties(String moduleName) {

        // This lookup tests for blank rather than null, so null, empty or whitespace-only names
        // all read the properties named by APPLICATION_CONFIG_PROPERTIES instead of paramFileName.
        Properties result = null;

        DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
        if (StringUtils.isNotBlank(moduleName)) {
            result = configProvider.getModuleLayerProperties(moduleName, paramFileName);
        } else {
            result = configProvider.getApplicationLayerProperties(APPLICATION_CONFIG_PROPERTIES);
        }

        return result;
    }

	/**
	 * Reads the file name stored under KEY_MULTIPLE_CONFIG_FILE_DS, defaulting to
	 * KEY_MULTIPLE_CONFIG_DEFAULT_DS_FILE_NAME; even when that name comes from the module layer,
	 * the file itself is loaded from the application layer.
	 */
	public static Properties getMultipleDataSourceConfig(String moduleName) {
		
		String propertiesFileName = "";
		
		DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
		if(moduleName!=null){
			propertiesFileName = configProvider.getModuleLayerValue(moduleName, paramFileName, DWDataSourceConstants.KEY_MULTIPLE_CONFIG_FILE_DS,DWDataSourceConstants.KEY_MULTIPLE_CONFIG_DEFAULT_DS_FILE_NAME);
		}else{
			propertiesFileName = configProvider.getApplicationLayerValue(paramFileName, DWDataSourceConstants.KEY_MULTIPLE_CONFIG_FILE_DS,DWDataSourceConstants.KEY_MULTIPLE_CONFIG_DEFAULT_DS_FILE_NAME);
		}
		return getProperties(propertiesFileName);
	}
	
	public static Properties getMultipleDataSourceTenant() {
		DaoModuleNameProvider moduleNameProvider = (DaoModuleNameProvider) SpringContextUtils.getBean(DaoModuleNameProvider.BEAN_NAME);
		String currentModuleName = moduleNameProvider.getCurrentModuleName();
		return getMultipleDataSourceTenant(currentModuleName);
		
	}
	
	/**
	 * Same two-step lookup as getMultipleDataSourceConfig(String), but through the tenant key and
	 * its default file name.
	 */
	public static Properties getMultipleDataSourceTenant(String moduleName) {
		String propertiesFileName = "";
		
		DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
		if(moduleName != null){
			propertiesFileName = configProvider.getModuleLayerValue(moduleName, paramFileName, DWDataSourceConstants.KEY_MULTIPLE_CONFIG_FILE_TENANT,DWDataSourceConstants.KEY_MULTIPLE_CONFIG_DEFAULT_TENANT_FILE_NAME);
		}else{
			propertiesFileName = configProvider.getApplicationLayerValue(paramFileName, DWDataSourceConstants.KEY_MULTIPLE_CONFIG_FILE_TENANT,DWDataSourceConstants.KEY_MULTIPLE_CONFIG_DEFAULT_TENANT_FILE_NAME);
		}
		return getProperties(propertiesFileName);
	}

	public static String getParamFileName(){
		return paramFileName;
	}
	/**
	 * A blank file name yields an empty Properties object without any lookup; otherwise whatever
	 * the provider returns for the name without its extension is handed back.
	 */
	private static Properties getProperties(String propertiesFileName) {
        Properties result = new Properties();
        if (StringUtils.isNotBlank(propertiesFileName)) {
            DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
    		result = configProvider.getApplicationLayerProperties(removeExtensionName(propertiesFileName));
        }
        return result;
	}
	/**
	 * Cuts at the first dot, so "datasource.properties" becomes "datasource" and
	 * "ds.tenant.properties" becomes "ds"; a name with no dot is returned unchanged.
	 */
	private static String removeExtensionName(String fileName)	{
	  if (fileName.contains(".")) 
	      fileName = fileName.substring(0, fileName.indexOf("."));
	  return fileName;
	}

	
}
