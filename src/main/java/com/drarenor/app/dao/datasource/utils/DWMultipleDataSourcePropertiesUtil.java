package com.drarenor.app.dao.datasource.utils;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.obnenia.component.dao.api.DaoModuleNameProvider;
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
	
    private static String paramFileName = "module";

    private static DWMultipleDataSourcePropertiesUtil multipleDataSourceUtil = new DWMultipleDataSourcePropertiesUtil();

    public static DWMultipleDataSourcePropertiesUtil paramFileName(String paramFileName) {
        DWMultipleDataSourcePropertiesUtil.paramFileName = paramFileName;
        return multipleDataSourceUtil;
    }
    
    private static final String APPLICATION_CONFIG_PROPERTIES = "application";
    
    public static String getSqlByParamKey(String key,String ...params) {
    	String queryModuleName;
     	if(params != null && params.length > 0){	//改方法給外部呼叫可以直接指定module name
     		queryModuleName = params[0];
     	}else{
    		DaoModuleNameProvider moduleNameProvider = (DaoModuleNameProvider) SpringContextUtils.getBean("daoModuleNameProvider");
    		queryModuleName =  moduleNameProvider.getCurrentModuleName();
    	}
     	
    	String propertiesName = "module";
    	
    	String daoMultipleDataSourceSupport =  "";
		DaoConfigProvider configProvider = (DaoConfigProvider)SpringContextUtils.getBean("daoConfigProvider");
		if(queryModuleName != null) {
			daoMultipleDataSourceSupport = configProvider.getModuleLayerValue(queryModuleName, propertiesName, key);
		} else {
			daoMultipleDataSourceSupport = configProvider.getApplicationLayerValue(propertiesName,key);
		}
		return daoMultipleDataSourceSupport;
    }

	public static Properties getMultipleDataSourceConfig() {
		DaoModuleNameProvider moduleNameProvider = (DaoModuleNameProvider) SpringContextUtils.getBean("daoModuleNameProvider");
		String currentModuleName = moduleNameProvider.getCurrentModuleName();
		Properties configData = getMultipleDataSourceConfig(currentModuleName);
		return configData;
    }
    
    /**
     * 獲取定義在 模組服務 中的 模組信息
     *
     * @param moduleName 模組名
     */
    public static Properties getMultipleDataSourceProperties(String moduleName) {

        Properties result = null;

        DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean("daoConfigProvider");
        if (StringUtils.isNotBlank(moduleName)) {
            result = configProvider.getModuleLayerProperties(moduleName, paramFileName);
        } else {
            result = configProvider.getApplicationLayerProperties(APPLICATION_CONFIG_PROPERTIES);
        }

        return result;
    }

	public static Properties getMultipleDataSourceConfig(String moduleName) {
		
		String propertiesFileName = "";
		
		DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean("daoConfigProvider");
		if(moduleName!=null){
			propertiesFileName = configProvider.getModuleLayerValue(moduleName, paramFileName, "daoMultipleDataSourceConfigProperties","datasource-config.yaml");
		}else{
			propertiesFileName = configProvider.getApplicationLayerValue(paramFileName, "daoMultipleDataSourceConfigProperties","datasource-config.yaml");
		}
		Properties configData = getProperties(propertiesFileName);
		return configData;
	}
	
	public static Properties getMultipleDataSourceTenant() {
		DaoModuleNameProvider moduleNameProvider = (DaoModuleNameProvider) SpringContextUtils.getBean("daoModuleNameProvider");
		String currentModuleName = moduleNameProvider.getCurrentModuleName();
		Properties tenantData = getMultipleDataSourceTenant(currentModuleName);
		return tenantData;
		
	}
	
	public static Properties getMultipleDataSourceTenant(String moduleName) {
		String propertiesFileName = "";
		
		DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean("daoConfigProvider");
		if(moduleName != null){
			propertiesFileName = configProvider.getModuleLayerValue(moduleName, paramFileName, "daoMultipleDataSourceTenantProperties","datasource-tenant.yaml");
		}else{
			propertiesFileName = configProvider.getApplicationLayerValue(paramFileName, "daoMultipleDataSourceTenantProperties","datasource-tenant.yaml");
		}
		Properties tenantData = getProperties(propertiesFileName);
		return tenantData;
	}

	public static String getParamFileName(){
		return paramFileName;
	}
	private static Properties getProperties(String propertiesFileName) {
        Properties result = new Properties();
        if (StringUtils.isNotBlank(propertiesFileName)) {
            DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean("daoConfigProvider");
    		result = configProvider.getApplicationLayerProperties(removeExtensionName(propertiesFileName));
        }
        return result;
	}
	private static String removeExtensionName(String fileName)	{
	  if (fileName.contains(".")) 
	      fileName = fileName.substring(0, fileName.indexOf("."));
	  return fileName;
	}

	
}
