/*
 * Stand-in for the host platform that loads this library (the real one can't be had here).
 * Declares the nine provider beans the library looks up by name; the small providers are written
 * inline, the larger ones are the Stub* classes beside this file.
 */
package com.obnenia.component.dao.stub;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

import com.drarenor.app.dao.datasource.DWTenantDataSource;
import com.obnenia.component.dao.api.DaoClassProvider;
import com.obnenia.component.dao.api.DaoConfigProvider;
import com.obnenia.component.dao.api.DaoDataSourceConfigProvider;
import com.obnenia.component.dao.api.DaoMgmtFieldConfigProvider;
import com.obnenia.component.dao.api.DaoModuleNameProvider;
import com.obnenia.component.dao.api.DaoRequestContextProvider;
import com.obnenia.component.dao.api.DaoResourceBundleProvider;
import com.obnenia.component.dao.api.DaoSpringContextProvider;
import com.obnenia.component.dao.api.DaoUpdateTenantDataSource;

/**
 * The host's provider beans, to be added to a context next to the library's start.
 */
@Configuration
public class HostStubConfiguration {

	@Bean(DaoConfigProvider.BEAN_NAME)
	public DaoConfigProvider daoConfigProvider(Environment env) {
		return new StubDaoConfigProvider(env);
	}

	@Bean(DaoRequestContextProvider.BEAN_NAME)
	public DaoRequestContextProvider daoRequestContextProvider() {
		return new StubRequestContextProvider();
	}

	/**
	 * No modules here: the current module is always null.
	 */
	@Bean(DaoModuleNameProvider.BEAN_NAME)
	public DaoModuleNameProvider daoModuleNameProvider() {
		return new DaoModuleNameProvider() {
			@Override
			public String getCurrentModuleName() {
				return null;
			}

			@Override
			public String getCurrentModuleName(ClassLoader classLoader) {
				return null;
			}
		};
	}

	@Bean(DaoMgmtFieldConfigProvider.BEAN_NAME)
	public DaoMgmtFieldConfigProvider daoMgmtFieldConfigProvider(Environment env) {
		return new StubMgmtFieldConfigProvider(env);
	}

	@Bean(DaoClassProvider.BEAN_NAME)
	public DaoClassProvider daoClassProvider() {
		return className -> Class.forName(className);
	}

	/**
	 * Text of the key in the bundle, formatted with the args; an absent bundle or key gives the key
	 * itself (the library passes the error code as both).
	 */
	@Bean(DaoResourceBundleProvider.BEAN_NAME)
	public DaoResourceBundleProvider daoResourceBundleProvider() {
		return (bundleName, key, args) -> {
			try {
				return MessageFormat.format(ResourceBundle.getBundle(bundleName).getString(key), args);
			} catch (MissingResourceException e) {
				return key;
			}
		};
	}

	/**
	 * The setting dwDaoUnderScoreToCamelCase, null when unset.
	 */
	@Bean(DaoDataSourceConfigProvider.BEAN_NAME)
	public DaoDataSourceConfigProvider daoDataSourceConfigProvider(Environment env) {
		return () -> env.getProperty(DaoDataSourceConfigProvider.DAO_UNDER_SCORE_2_CAMEL_CASE_KEY, Boolean.class);
	}

	/**
	 * One context: the application's, for every module too.
	 */
	@Bean(DaoSpringContextProvider.BEAN_NAME)
	public DaoSpringContextProvider daoSpringContextProvider(ApplicationContext context) {
		return new DaoSpringContextProvider() {
			@Override
			public ApplicationContext getModuleSpringContext(String moduleName) {
				return context;
			}

			@Override
			public ApplicationContext getApplicatioSpringContext() {
				return context;
			}
		};
	}

	/**
	 * Builds a DWTenantDataSource and initializes it for each given name; the result maps each name
	 * to its outcome: success and multipleDatasource, or success false and the message.
	 */
	@Bean(DaoUpdateTenantDataSource.BEAN_NAME)
	public DaoUpdateTenantDataSource daoUpdateTenantDataSource() {
		return names -> {
			Map<String, Object> result = new LinkedHashMap<>();
			for (String name : names) {
				Map<String, Object> outcome = new LinkedHashMap<>();
				try {
					DWTenantDataSource dataSource = new DWTenantDataSource();
					dataSource.initialize(name);
					outcome.put("success", true);
					outcome.put("multipleDatasource", dataSource.isMultipleDatasouce());
				} catch (RuntimeException e) {
					outcome.put("success", false);
					outcome.put("message", e.getMessage());
				}
				result.put(name, outcome);
			}
			return result;
		};
	}
}
