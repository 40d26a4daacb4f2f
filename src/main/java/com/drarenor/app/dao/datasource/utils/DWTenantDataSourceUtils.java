/*
 * Places tenant data sources into Spring: it picks the application context to register a bean in,
 * builds the bean id, and optionally wraps a DataSource in the Seata proxy class when
 * configuration enables it. The mode depends on whether one listener class can be loaded. If it
 * loads, the single context from SpringContextUtils is used. Otherwise the context of the module
 * owning the bean's class loader is used, falling back to the application context. The proxy class
 * is loaded once and cached in a static map shared by all callers.
 */
package com.drarenor.app.dao.datasource.utils;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.obnenia.component.dao.api.DaoModuleNameProvider;
import com.obnenia.component.dao.api.DaoSpringContextProvider;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.dao.datasource.DWDataSourceConstants;
import com.drarenor.app.dao.datasource.DWTenantDataSourceException;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.google.common.base.CaseFormat;
import com.google.common.base.Joiner;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.web.servlet.context.AnnotationConfigServletWebServerApplicationContext;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class DWTenantDataSourceUtils {

	/**
	 * Cache of data-source classes keyed by class name; the shown code writes only the entry for
	 * the Seata proxy class.
	 */
	private static final Map<String, Class<? extends DataSource>> dataSourceClazz;

	static {
		dataSourceClazz = CollectionUtils.newHashMap(8);
	}

	/**
	 * Registers the bean as a singleton under "dsName-SimpleClassName". A missing context raises
	 * DWTenantDataSourceException, while a context of any type other than the four handled ones is
	 * left untouched with no error. Spring's registerSingleton refuses a name already bound, so
	 * each dsName and class pair can be registered once per context.
	 */
	public static void registerBean2SpringContext(Object bean, String dsName) {

		ApplicationContext context = null;
		if (isModularMode()) {
			String moduleName = getModuleName(bean);
			// modular
			DaoSpringContextProvider springContextProvider = (DaoSpringContextProvider) SpringContextUtils
					.getBean(DaoSpringContextProvider.BEAN_NAME);
			context = springContextProvider.getModuleSpringContext(moduleName);
			// A module without its own context shares the application context.
			if (context == null) {
				context = springContextProvider.getApplicatioSpringContext();
			}
		} else {
			context = SpringContextUtils.getContext();
		}
		if (context == null) {
			throw new DWTenantDataSourceException("Can not find application context");
		}
		String beanId = getBeanId(bean, dsName);
		if (context instanceof AnnotationConfigServletWebServerApplicationContext) {
			((AnnotationConfigServletWebServerApplicationContext) context).getDefaultListableBeanFactory()
					.registerSingleton(beanId, bean);
		} else if (context instanceof GenericXmlApplicationContext) {
			((GenericXmlApplicationContext) context).getBeanFactory().registerSingleton(beanId, bean);
		} else if (context instanceof AnnotationConfigApplicationContext) {
			((AnnotationConfigApplicationContext) context).getDefaultListableBeanFactory()
					.registerSingleton(beanId, bean);
		} else if (context instanceof ClassPathXmlApplicationContext) {
			((ClassPathXmlApplicationContext) context).getBeanFactory().registerSingleton(beanId, bean);
		}
	}

	/**
	 * Uses Guava to turn lower-hyphen text into lower camel case, e.g. "read-only-ds" becomes
	 * "readOnlyDs"; null, empty or whitespace-only input is returned as is.
	 */
	public static String convertKebabToCamelCase(String kebabCase) {
		if (!StringUtils.hasText(kebabCase)) {
			return kebabCase;
		}
		return CaseFormat.LOWER_HYPHEN.to(CaseFormat.LOWER_CAMEL, kebabCase);
	}

	private static String capitalize(String text) {
		if (!StringUtils.hasText(text)) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/**
	 * For dsName "order" and a bean of class DataSourceProxy this gives "order-DataSourceProxy";
	 * Guava's Joiner throws NullPointerException when dsName is null.
	 */
	private static String getBeanId(Object bean, String dsName) {

		return Joiner.on("-").join(dsName, bean.getClass().getSimpleName());

	}

	/**
	 * Modular mode is the default and is switched off only when this class's loader can load the
	 * simplified listener class; a ClassNotFoundException leaves it on.
	 */
	private static boolean isModularMode() {

		boolean isModularMode = true;

		try {
			// simplified
            DWTenantDataSourceUtils.class.getClassLoader().loadClass("com.drarenor.app.event.simplified.DWSimplifiedApolloApplicationListener");
			isModularMode = false;
		} catch (ClassNotFoundException e) {
			// modular
		}
		return isModularMode;
	}

	/**
	 * A Class argument yields its own loader rather than the loader of java.lang.Class, so both a
	 * class and an instance map to the same module.
	 */
	private static String getModuleName(Object service) {
		ClassLoader classLoader = null;
		if (service instanceof Class) {
			classLoader = ((Class<?>) service).getClassLoader();
		} else {
			classLoader = service.getClass().getClassLoader();
		}
		DaoModuleNameProvider moduleNameProvider = (DaoModuleNameProvider) SpringContextUtils
				.getBean(DaoModuleNameProvider.BEAN_NAME);
		return moduleNameProvider.getCurrentModuleName(classLoader);
	}

	/**
	 * Returns the input unchanged unless the Seata setting, read with default "false", parses as
	 * true. In that case an input already of the proxy class is returned as is, and any other
	 * input is wrapped through the proxy class's DataSource constructor. Loading and construction
	 * failures are rethrown as DWRuntimeException.
	 */
	public static Object newDataSourceProxyInstance(DataSource dataSource) {

		Object dsProxyInstance = dataSource;
		DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
		if (Boolean.parseBoolean(configProvider.getSeataEnabled(Boolean.FALSE.toString()))) {
			if (dataSource.getClass().getName().equals(DWDataSourceConstants.SEATA_DATA_SOURCE_PROXY)) {
				return dsProxyInstance;
			}
			// The outer check skips the lock once the class is cached; the inner one, under the
			// class-level lock, stops a thread that waited from loading and storing the class
			// again.
			if (!dataSourceClazz.containsKey(DWDataSourceConstants.SEATA_DATA_SOURCE_PROXY)) {
				synchronized (DWTenantDataSourceUtils.class) {
					if (!dataSourceClazz.containsKey(DWDataSourceConstants.SEATA_DATA_SOURCE_PROXY)) {
						try {
							Class<? extends DataSource> dsProxyClazz = (Class<? extends DataSource>) Class
									.forName(DWDataSourceConstants.SEATA_DATA_SOURCE_PROXY);
							dataSourceClazz.put(DWDataSourceConstants.SEATA_DATA_SOURCE_PROXY, dsProxyClazz);
						} catch (ClassNotFoundException e) {
							throw new DWRuntimeException("Failed to loading 'io.seata.rm.datasource.DataSourceProxy' class", e);
						}
					}
				}
			}

			try {
				dsProxyInstance = dataSourceClazz.get(DWDataSourceConstants.SEATA_DATA_SOURCE_PROXY)
						.getDeclaredConstructor(DataSource.class).newInstance(dataSource);
			} catch (Exception e) {
				throw new DWRuntimeException("Failed to create 'io.seata.rm.datasource.DataSourceProxy' instance", e);
			}
		}
		return dsProxyInstance;
	}
}
