/*
 * Wires the data-access stack: property objects bound from the Environment, a pooled data source,
 * a query runner over it, the SQL filter chain, the metadata cache, the DAO and the field value
 * generators. Property beans reach the data-source and DAO beans through qualifiers, and the
 * runner bean is also fetched by name by DWMetadataLoaderManager through SpringContextUtils.
 * Several beans publish themselves as static defaults (the data-source properties, the DAO
 * properties and the generator factory), so code reading those statics relies on these beans
 * having been created. Class names held in properties are loaded through the DaoClassProvider and
 * built with their no-arg constructors.
 */
package com.drarenor.app.module.spring;

import java.beans.PropertyDescriptor;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.DWBasicDataSource;
import org.apache.commons.dbutils.DWQueryTimeoutQueryRunner;
import org.apache.commons.dbutils.QueryRunner;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.util.StringUtils;

import com.drarenor.app.dao.DWDaoImpl;
import com.drarenor.app.dao.datasource.DWDataSourceConstants;
import com.drarenor.app.dao.dialect.DWMySQLDialect;
import com.drarenor.app.dao.filter.DWResultSetFilterChain;
import com.drarenor.app.dao.filter.DWSQLFilterChain;
import com.drarenor.app.dao.filter.DWSQLManagementFieldFilter;
import com.drarenor.app.dao.filter.DWSQLTenantIsolationFilter;
import com.drarenor.app.dao.filter.IDWManagementFieldResolver;
import com.drarenor.app.dao.filter.IDWResultSetFilter;
import com.drarenor.app.dao.filter.IDWSQLFilter;
import com.drarenor.app.dao.properties.DWDaoDataSetProperties;
import com.drarenor.app.dao.properties.DWDaoDataSourceProperties;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.dao.properties.DWDaoResultSetFilterProperties;
import com.drarenor.app.dao.properties.DWDaoSqlFilterProperties;
import com.drarenor.app.dao.properties.merge.DWDaoMultipleAppDataSourceProperties;
import com.drarenor.app.dao.properties.merge.DWDaoMultipleAppMgmtFieldProperties;
import com.drarenor.app.data.generator.DWFieldValueGeneratorEnum;
import com.drarenor.app.data.generator.DWFieldValueGeneratorFactory;
import com.drarenor.app.data.generator.DWTenantsidValueGenerator;
import com.drarenor.app.metadata.DWMetadataRepository;
import com.drarenor.app.metadata.DWMetadataRepositoryImpl;
import com.obnenia.component.dao.api.DaoClassProvider;
import com.obnenia.component.dao.api.DaoMgmtFieldConfigProvider;

/**
 * The library's start: a caller adds this configuration to its own context next to its provider
 * beans. Settings are read from the Environment under the property classes' field names.
 */
@Configuration
public class DWDaoConfiguration {

	/**
	 * Fills the static context in SpringContextUtils as soon as this configuration is constructed,
	 * which is before any of its bean methods run; static lookups such as the metadata loader's
	 * getBean fail without it.
	 */
	public DWDaoConfiguration(ApplicationContext context) {
		new SpringContextUtils().setApplicationContext(context);
	}

	@Bean("dw-datasource-properties")
	public DWDaoMultipleAppDataSourceProperties dataSourceProperties(Environment env,
			@Qualifier(DaoMgmtFieldConfigProvider.BEAN_NAME) DaoMgmtFieldConfigProvider mgmtFieldConfigProvider) {
		// The multiple-app flag is fixed at construction, before bind sets the Environment values
		// on the object.
		DWDaoMultipleAppDataSourceProperties properties = bind(env,
				new DWDaoMultipleAppDataSourceProperties(isMultipleAppEnv(mgmtFieldConfigProvider)));
		// Stored as the static default as well as returned as the bean that the dataSource method
		// receives by qualifier.
		DWDaoDataSourceProperties.setDefaultProperties(properties);
		return properties;
	}

	@Bean("dw-daoProperties")
	public DWDaoProperties daoProperties(Environment env,
			@Qualifier(DaoMgmtFieldConfigProvider.BEAN_NAME) DaoMgmtFieldConfigProvider mgmtFieldConfigProvider) {
		DWDaoProperties properties = new DWDaoProperties();
		// Each property group is bound on its own with unprefixed names, so a key whose name
		// matches a property in two groups sets both.
		properties.setMgmtFieldProperties(
				bind(env, new DWDaoMultipleAppMgmtFieldProperties(isMultipleAppEnv(mgmtFieldConfigProvider))));
		properties.setDataSetProperties(bind(env, new DWDaoDataSetProperties()));
		properties.setDaoSqlFilterProperties(bind(env, new DWDaoSqlFilterProperties()));
		properties.setDaoResultSetFilterProperties(bind(env, new DWDaoResultSetFilterProperties()));
		// Also stored as the static default DAO properties, like the data-source properties above.
		DWDaoProperties.setDefaultDaoProperties(properties);
		return properties;
	}

	/**
	 * The close destroy method shuts the pool down when the context closes.
	 */
	@Bean(name = "dw-dataSource", destroyMethod = "close")
	public DWBasicDataSource dataSource(@Qualifier("dw-datasource-properties") DWDaoDataSourceProperties properties) {
		DWBasicDataSource dataSource = new DWBasicDataSource();
		dataSource.setDriverClassName(properties.getJdbcDriverClassName());
		dataSource.setUrl(properties.getDbUrl());
		dataSource.setUsername(properties.getDbUsername());
		dataSource.setPassword(properties.getDbPassword());
		dataSource.setInitialSize(properties.getDbConnectionInitialSize());
		dataSource.setMinIdle(properties.getDbConnectionMinIdle());
		// Max idle is optional: a null leaves BasicDataSource's own default instead of being
		// unboxed into setMaxIdle(int).
		if (properties.getDbConnectionMaxIdle() != null) {
			dataSource.setMaxIdle(properties.getDbConnectionMaxIdle());
		}
		dataSource.setMaxTotal(properties.getDbConnectionMaxTotal());
		// The wait is configured in milliseconds, e.g. 30000 becomes a 30-second Duration.
		dataSource.setMaxWait(Duration.ofMillis(properties.getDbConnectionMaxWaitMillis()));
		return dataSource;
	}

	/**
	 * The runner works on a transaction-aware proxy, as the tenant data sources do, so a host's
	 * Spring transaction covers its statements.
	 */
	@Bean(DWMetadataRepository.DW_QUERY_RUNNER_NAME)
	public DWQueryTimeoutQueryRunner queryRunner(@Qualifier("dw-dataSource") DataSource dataSource) {
		return new DWQueryTimeoutQueryRunner(new TransactionAwareDataSourceProxy(dataSource));
	}

	@Bean("dw-sqlFilterChain")
	public DWSQLFilterChain sqlFilterChain(@Qualifier("dw-daoProperties") DWDaoProperties properties,
			@Qualifier(DaoClassProvider.BEAN_NAME) DaoClassProvider classProvider) throws ReflectiveOperationException {
		List<IDWSQLFilter> filters = new ArrayList<>();
		// The list order is tenant isolation, then the management-field filter when a resolver is
		// configured, then the data-permission filters, then the custom filters.
		filters.add(new DWSQLTenantIsolationFilter());
		String resolver = properties.getMgmtFieldProperties().getMgmtFieldResolver();
		if (StringUtils.hasText(resolver)) {
			// Only the first class named in the resolver property is used as the resolver.
			filters.add(new DWSQLManagementFieldFilter(
					newInstances(classProvider, resolver, IDWManagementFieldResolver.class).get(0)));
		}
		DWDaoSqlFilterProperties sqlFilterProperties = properties.getDaoSqlFilterProperties();
		// Both properties may name several comma-separated classes; a null or empty value adds no
		// filters, since the split gives an empty array.
		filters.addAll(newInstances(classProvider, sqlFilterProperties.getDataPermSqlFilter(), IDWSQLFilter.class));
		filters.addAll(newInstances(classProvider, sqlFilterProperties.getDwsqlFilterChianCustom(), IDWSQLFilter.class));
		return new DWSQLFilterChain(filters);
	}

	@Bean(DWMetadataRepository.DW_METADATA_REPOSITORY_NAME)
	public DWMetadataRepository metadataRepository() {
		return new DWMetadataRepositoryImpl();
	}

	@Bean(DWDataSourceConstants.PLANTFORM_DEFAULT_DAO_BEAN)
	public DWDaoImpl dao(@Qualifier(DWMetadataRepository.DW_QUERY_RUNNER_NAME) QueryRunner queryRunner,
			@Qualifier("dw-sqlFilterChain") DWSQLFilterChain sqlFilterChain,
			@Qualifier("dw-daoProperties") DWDaoProperties properties,
			@Qualifier(DaoClassProvider.BEAN_NAME) DaoClassProvider classProvider) throws ReflectiveOperationException {
		DWDaoImpl dao = new DWDaoImpl(queryRunner);
		dao.setDialect(new DWMySQLDialect());
		dao.setProperties(properties);
		// All configured result-set filter classes go into one chain; with no class names the
		// chain is empty.
		dao.setDWResultSetFilter(new DWResultSetFilterChain(newInstances(classProvider,
				properties.getDaoResultSetFilterProperties().getResultSetFilterClassNames(), IDWResultSetFilter.class)));
		DWDaoDataSetProperties dataSetProperties = properties.getDataSetProperties();
		// Global switches for filling cells from metadata column defaults on insert and update,
		// read from the data-set properties.
		dao.setInsertDefaultValueFromMetadata(dataSetProperties.isDwdaoInsertDefaultValueFromMetadata());
		dao.setUpdateDefaultValueFromMetadata(dataSetProperties.isDwdaoUpdateDefaultValueFromMetadata());
		dao.setQueryPaginationByObjectEnabled(dataSetProperties.isQueryPaginationByObjectEnabled());
		return dao;
	}

	@Bean("dw-fieldValueGeneratorFactory")
	public DWFieldValueGeneratorFactory fieldValueGeneratorFactory() {
		DWFieldValueGeneratorFactory factory = new DWFieldValueGeneratorFactory();
		// Each generator is keyed by its enum value and called per row; the time generators read
		// the clock on each call, so each row gets the time of its own generation.
		factory.addGenerator(DWFieldValueGeneratorEnum.UUID.getValue(), row -> UUID.randomUUID().toString());
		factory.addGenerator(DWFieldValueGeneratorEnum.SQL_DATE.getValue(), row -> new Date(System.currentTimeMillis()));
		factory.addGenerator(DWFieldValueGeneratorEnum.SQL_TIME.getValue(), row -> new Time(System.currentTimeMillis()));
		factory.addGenerator(DWFieldValueGeneratorEnum.SQL_TIMESTAMP.getValue(),
				row -> new Timestamp(System.currentTimeMillis()));
		factory.addGenerator(DWFieldValueGeneratorEnum.TENANTSID.getValue(), new DWTenantsidValueGenerator());
		// Stored as the static instance so code outside Spring reaches the same factory this bean
		// returns.
		DWFieldValueGeneratorFactory.setInstance(factory);
		return factory;
	}

	private static boolean isMultipleAppEnv(DaoMgmtFieldConfigProvider mgmtFieldConfigProvider) {
		// Boolean.TRUE.equals treats a null answer from the provider as false.
		return Boolean.TRUE.equals(mgmtFieldConfigProvider.isMultipleAppEnv());
	}

	/**
	 * Sets each writable property of the target that the environment holds under its name.
	 */
	private static <T> T bind(Environment env, T target) {
		// Only writable properties whose name is a key in the Environment are set, so absent keys
		// keep the values the object was constructed with.
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(target);
		for (PropertyDescriptor descriptor : wrapper.getPropertyDescriptors()) {
			String name = descriptor.getName();
			if (wrapper.isWritableProperty(name) && env.containsProperty(name)) {
				// The BeanWrapper converts the string to the property's type, e.g. "10" to an int;
				// a value it cannot convert throws and fails creation of the bean.
				wrapper.setPropertyValue(name, env.getProperty(name));
			}
		}
		return target;
	}

	/**
	 * One instance of each class that the comma-separated names give, loaded through the host.
	 */
	private static <T> List<T> newInstances(DaoClassProvider classProvider, String classNames, Class<T> type)
			throws ReflectiveOperationException {
		List<T> instances = new ArrayList<>();
		// The names are split on commas and trimmed, and blank pieces are skipped, so "a.B, ,c.D"
		// gives two instances.
		for (String className : StringUtils.commaDelimitedListToStringArray(classNames)) {
			if (StringUtils.hasText(className)) {
				Class<?> clazz = classProvider.loadApplicationLayerClass(className.trim());
				// Each class needs an accessible no-arg constructor; an instance not of the
				// requested type makes the cast throw ClassCastException.
				instances.add(type.cast(clazz.getDeclaredConstructor().newInstance()));
			}
		}
		return instances;
	}
}
