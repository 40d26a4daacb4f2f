/*
 * Holds per-call options for dataset inserts, updates, deletes and queries, layered over the
 * inherited string-keyed option map that the SQL builders read. Flags for tenant isolation,
 * management fields, the version column and max-sequence calculation start from global settings
 * (the Spring-registered DaoConfigProvider, DWDaoProperties defaults and
 * DWSQLManagementFieldFilter) and live in fields, and the overridden get answers their option
 * names from those fields. The cascade query and delete lists are put into the map once in the
 * constructor, so later add calls show up there without another set. Insert, update, delete and
 * table-statement options are created lazily on first access.
 */
package com.drarenor.app.data;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.drarenor.app.dao.filter.DWSQLManagementFieldFilter;
import com.drarenor.app.dao.filter.DWSQLTenantIsolationFilter;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * DataSet的执行参数，应用于对Table的Insert、Update及DataSet的查询返回上
 */
public class DWDataSetOperationOption extends DWMapSQLOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Left null until the matching getter builds a default instance; setInsertOperation can supply
	 * one beforehand.
	 */
	private DWDataSetInsertOption insertOption = null;
	private DWDataSetDeleteOption deleteOption = null;
	private DWDataSetUpdateOption updateOption = null;

	/**
	 * These same list objects are stored in the option map by the constructor, so appends made
	 * through addCascadeQuery and addCascadeDeleting reach the map directly.
	 */
	private List<DWCascadeQueryInfo> cascadeQueries = new ArrayList<>(); // 级联查询
	private List<DWCascadeDeletingInfo> cascadeDeletings = new ArrayList<>(); // 级联删除

	/**
	 * Field initializers run before the constructor body, so every new instance does a Spring bean
	 * lookup here (and again for relatedTableTenantEnabled) and needs the application context to
	 * be up.
	 */
	private boolean tenantEnabled = isGlobalTenantEnabled(); // 是否启用租户隔离

	private boolean selectVersionFieldEnabled = false;
	private boolean relatedTableTenantEnabled = isGlobalTenantEnabled(); 
	
	private boolean calculateMaxSeqEnabled = false; // 是否在新增时计算最大行号
	private String calculateMaxSeqFieldName;

	/**
	 * 取全局配置中是否启用租户隔离
	 * 
	 * @return 是否启用租户隔离
	 */
	private boolean isGlobalTenantEnabled() {
		// Looked up on every call rather than cached, so each new option object reads the
		// provider's current tenant setting.
		DaoConfigProvider provider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
		return provider.isTenantenabled();
	}

	/**
	 * 构建函数，完成各全局开关的初始化
	 */
	public DWDataSetOperationOption() {
		// The null initializer on sqlOrderTypeOfExecution runs before this body even though it is
		// written after the constructor, so the configured value assigned here is kept; setters
		// called later override these defaults for this instance only.
		DWDaoProperties daoProperties = DWDaoProperties.getDefaultProperties();

		// 查询字段中是否添加DwVersion作为附加字段
		selectVersionFieldEnabled = daoProperties.getDataSetProperties().isDwdaoSelectVersionFieldEnabled();

		// 新增时是否计算DataSet最大行号
		calculateMaxSeqEnabled = daoProperties.getDataSetProperties().isDwdaoCalculateMaxSeqEnabled();

		// 新增时计算最大行号的字段名称
		calculateMaxSeqFieldName = daoProperties.getDataSetProperties().getDwdaoCalculateMaxSeqFieldName();
		
		//sql 模板生成或直接生成sql顺序
		sqlOrderTypeOfExecution = daoProperties.getDataSetProperties().getSqlOrderTypeOfExecution();

		// 设置级联查询集合
		super.set(DWSQLOptionsBuilder.OPTION_CASCADE_QUERIES, cascadeQueries);

		// 设置级联删除集合
		super.set(DWSQLOptionsBuilder.OPTION_CASCADE_DELETINGS, cascadeDeletings);
	}

	/**
	 * sql执行顺序
	 */
	private String sqlOrderTypeOfExecution = null; 

	/**
	 * 修改 sql 执行顺序用来配置
	 */
	public DWDataSetOperationOption setSqlOrderTypeOfExecution(String sqlOrderTypeOfExecution) {
		this.sqlOrderTypeOfExecution = sqlOrderTypeOfExecution;
		return this;
	}
	
	public String getSqlOrderTypeOfExecution() {
		return sqlOrderTypeOfExecution;
	}

	// -----------------------------------新增/更新/删除-------------------------------------------------------------------

	/**
	 * 设置新增操作的参数
	 * 
	 * @param insertOption 新增操作的参数
	 * @return 当前操作参数
	 */
	public DWDataSetOperationOption setInsertOperation(DWDataSetInsertOption insertOption) {
		this.insertOption = insertOption;
		return this;
	}

	/**
	 * 获取新增操作参数，若新增操作参数未设置，则自动构建一个默认的
	 * 
	 * @return 输出新增操作参数
	 */
	public DWDataSetInsertOption getInsertOption() {
		// Creating on demand keeps the result non-null, so callers and get(OPTION_INSERT_OPTION)
		// can configure the same instance directly.
		if (insertOption == null) {
			insertOption = new DWDataSetInsertOption();
		}
		return insertOption;
	}

	public DWDataSetDeleteOption getDeleteOption() {
		// Same lazy pattern as the insert option; with no setter, this getter is the only way to
		// obtain and configure the delete settings.
		if (deleteOption == null) {
			deleteOption = new DWDataSetDeleteOption();
		}
		return deleteOption;
	}

	public DWDataSetUpdateOption getUpdateOption() {
		if (updateOption == null) {
			updateOption = new DWDataSetUpdateOption();
		}
		return updateOption;
	}

	// -------------------------------级联查询----------------------------------------------------------------------------

	/**
	 * 构建相对于默认主表的级联查询条件
	 * 
	 * @param referenceTableName
	 *            引用表名称
	 * @return 级联查询条件
	 */
	public DWCascadeQueryInfo addCascadeQuery(String referenceTableName) {
		return addCascadeQuery(null, referenceTableName);
	}

	/**
	 * 构建相对于指定主表的级联查询条件
	 * 
	 * @param primaryTableName
	 *            主表名称
	 * @param referenceTableName
	 *            引用表名称
	 * @return 级联查询条件
	 */
	public DWCascadeQueryInfo addCascadeQuery(String primaryTableName, String referenceTableName) {
		// The info is appended to the shared list and returned for further configuration; repeated
		// calls with the same tables add separate entries.
		DWCascadeQueryInfo queryInfo = new DWCascadeQueryInfo(primaryTableName, referenceTableName);
		cascadeQueries.add(queryInfo);
		return queryInfo;
	}

	// -------------------------------级联删除----------------------------------------------------------------------------
	/**
	 * 构建相对于默认主表的级联删除条件
	 * 
	 * @param referenceTableName
	 *            引用表名称
	 * @return 级联删除条件信息
	 */
	public DWCascadeDeletingInfo addCascadeDeleting(String referenceTableName) {
		return addCascadeDeleting(null, referenceTableName);
	}

	/**
	 * 构建相对于指定主表的级联删除条件
	 * 
	 * @param primaryTableName
	 *            主表名称
	 * @param referenceTableName
	 *            引用表名称
	 * @return 级联删除条件信息
	 */
	public DWCascadeDeletingInfo addCascadeDeleting(String primaryTableName, String referenceTableName) {
		// Same as addCascadeQuery: appended to the shared list, duplicates included.
		DWCascadeDeletingInfo deletingInfo = new DWCascadeDeletingInfo(primaryTableName, referenceTableName);
		cascadeDeletings.add(deletingInfo);
		return deletingInfo;
	}

	/**
	 * 获取级联查询条件集合
	 * 
	 * @return 级联查询条件集合
	 */
	public List<DWCascadeQueryInfo> getCascadingQueryList() {
		// Returns the live list, not a copy, so changes made through it also reach the option map.
		return cascadeQueries;
	}

	/**
	 * 获取级联删除条件
	 * 
	 * @return 级联删除条件集合
	 */
	public List<DWCascadeDeletingInfo> getCascadingDeletingList() {
		return cascadeDeletings;
	}

	/**
	 * 是否启用租户隔离
	 * 
	 * @return 是否启用租户隔离
	 */
	public boolean isTenantEnabled() {
		return tenantEnabled;
	}

	/**
	 * 设置是否启用租户隔离，默认跟随项目配置，主动设置后将覆盖配置
	 * 
	 * @param tenantEnabled
	 *            是否启用租户隔离
	 */
	public void setTenantEnabled(boolean tenantEnabled) {
		// Only the field changes; get answers the tenant option name from this field, so the
		// inherited map is not consulted for it.
		this.tenantEnabled = tenantEnabled;
	}

	/**
	 * 设置不需要租户隔离的相关表名
	 * 
	 * @param tableNames
	 *            相关表名
	 */
	public void setTenantDisabledTableNames(String... tableNames) {
		// Reuses the list already stored under this option name, or stores a new ArrayList when
		// the value is missing or not a List, then replaces its whole content; for example calling
		// with A, B and then with C leaves just [C].
		Object value = super.get(DWSQLOptionsBuilder.OPTION_TENANT_DISABLED_TABLE_NAMES);
		if (!(value instanceof List)) {
			value = new ArrayList<String>();
			super.set(DWSQLOptionsBuilder.OPTION_TENANT_DISABLED_TABLE_NAMES, value);
		}
		((List) value).clear();
		((List) value).addAll(Arrays.asList(tableNames));
	}

	/**
	 * 获取所有不需要租户隔离的表名称
	 * 
	 * @return 表名称集合
	 */
	public List<String> getTenantDisabledTableNames() {
		// Yields an empty list when setTenantDisabledTableNames has never been called.
		return get(DWSQLOptionsBuilder.OPTION_TENANT_DISABLED_TABLE_NAMES, Collections.emptyList());
	}

	/**
	 * 级联时，相关表是否启用租户隔离
	 * 
	 * @return 相关表是否启用租户隔离
	 */
	public boolean isRelatedTableTenantEnabled() {
		return relatedTableTenantEnabled;
	}

	/**
	 * 设置相关表是否启用租户隔离
	 * 
	 * @param relatedTableTenantEnabled 相关表是否启用租户隔离
	 */
	public void setRelatedTableTenantEnabled(boolean relatedTableTenantEnabled) {
		this.relatedTableTenantEnabled = relatedTableTenantEnabled;
	}

	/**
	 * 设置查询SQL中是否追加dwVersion字段
	 * 
	 * @param selectVersionFieldEnabled
	 *            是否增加dwVersion字段
	 */
	public void setSelectVersionFieldEnabled(boolean selectVersionFieldEnabled) {
		this.selectVersionFieldEnabled = selectVersionFieldEnabled;
	}

	/**
	 * 返回是否追加dwVersion到查询SQL参数
	 * 
	 * @return 是否追加
	 */
	public boolean isSelectVersionFieldEnabled() {
		return selectVersionFieldEnabled;
	}

	/**
	 * 设置是否需要计算最大行号
	 * 
	 * @param calculateMaxSeqEnabled
	 *            是否需要计算最大行号
	 */
	public void setCalculateMaxSeqEnabled(boolean calculateMaxSeqEnabled) {
		this.calculateMaxSeqEnabled = calculateMaxSeqEnabled;
	}

	/**
	 * 是否启用数据集最大行号计算(用于DwSeq字段)
	 * 
	 * @return 是否启用最大行号计算
	 */
	public boolean isCalculateMaxSeqEnabled() {
		return calculateMaxSeqEnabled;
	}

	/**
	 * 设置最大行号计算对应的字段名称
	 * 
	 * @param calculateMaxSeqFieldName
	 *            行号字段名称
	 */
	public void setCalculateMaxSeqFieldName(String calculateMaxSeqFieldName) {
		this.calculateMaxSeqFieldName = calculateMaxSeqFieldName;
	}

	/**
	 * 获取最大行号计算对应的字段名称
	 * 
	 * @return 行号字段名称
	 */
	public String getCalculateMaxSeqFieldName() {
		return calculateMaxSeqFieldName;
	}

	// 是否启用管理字段，默认取全局配置
	private boolean managementFieldEnabled = DWSQLManagementFieldFilter.isEnabled();

	/**
	 * 设置是否启用管理字段的处理
	 * 
	 * @param enabled 是否启用
	 */
	public void setManagementFieldEnabled(boolean enabled) {
		// Overrides, for this instance only, the global default captured from
		// DWSQLManagementFieldFilter when the object was built.
		this.managementFieldEnabled = enabled;
	}

	/**
	 * 是否启用管理字段
	 * 
	 * @return 是否启用
	 */
	public boolean isManagementFieldEnabled() {
		return managementFieldEnabled;
	}

	/**
	 * 获取或设置DataSet与SQL转换过程中的Table处理规则
	 * 
	 * @return Table处理规则
	 */
	public DWDataTableStatementOption getTableStatementOption() {
		// Created on first call and stored in the inherited map, so builders reading
		// OPTION_TABLE_STATEMENT_OPTION and later calls here share one instance.
		DWDataTableStatementOption tableStatementOption = (DWDataTableStatementOption) super
				.get(DWSQLOptionsBuilder.OPTION_TABLE_STATEMENT_OPTION);
		if (tableStatementOption == null) {
			tableStatementOption = new DWDataTableStatementOption();
			super.set(DWSQLOptionsBuilder.OPTION_TABLE_STATEMENT_OPTION, tableStatementOption);
		}
		return tableStatementOption;
	}

	@Override
	public void set(String optionName, Object optionValue) {
		// Stores straight into the inherited map; names that get answers from fields are not
		// redirected, so those flags change only through their dedicated setters.
		super.set(optionName, optionValue);
	}

	@Override
	public <T> T get(String optionName, T defaultValue) {
		// Names are matched ignoring case and these branches ignore defaultValue; for instance
		// get(OPTION_TENANT_ENABLED, false) returns the tenantEnabled field whatever the map holds
		// under that name.
		if (DWSQLTenantIsolationFilter.OPTION_TENANT_ENABLED.equalsIgnoreCase(optionName)) {
			return (T) Boolean.valueOf(tenantEnabled);
		} else if (DWSQLManagementFieldFilter.OPTION_MANAGEMENT_FIELD_ENABLED.equalsIgnoreCase(optionName)) {
			return (T) Boolean.valueOf(managementFieldEnabled);
		} else if (DWSQLOptionsBuilder.OPTION_RELATED_TABLE_TENANT_ENABLED.equalsIgnoreCase(optionName)) {
			return (T) Boolean.valueOf(relatedTableTenantEnabled);
		} else if (DWSQLOptionsBuilder.OPTION_SELECT_VERSION_FIELD_ENABLED.equalsIgnoreCase(optionName)) {
			return (T) Boolean.valueOf(selectVersionFieldEnabled);
		} else if (DWSQLOptionsBuilder.OPTION_CACULATE_MAX_SEQ_ENABLED.equalsIgnoreCase(optionName)) {
			return (T) Boolean.valueOf(calculateMaxSeqEnabled);
		} else if (DWSQLOptionsBuilder.OPTION_CACULATE_MAX_SEQ_FIELD_NAME.equalsIgnoreCase(optionName)) {
			// Returned as is, so a null field name yields null rather than defaultValue.
			return (T) calculateMaxSeqFieldName;
		} else if (DWSQLOptionsBuilder.OPTION_SQL_ORDER_TYPE_OF_EXECUTION.equalsIgnoreCase(optionName)) {
			return (T) sqlOrderTypeOfExecution;
		} else if (DWSQLOptionsBuilder.OPTION_INSERT_OPTION.equalsIgnoreCase(optionName)) {
			// Goes through getInsertOption, so asking for this option creates default insert
			// settings if none exist.
			return (T) getInsertOption();
		} else {
			// Every other name, including the cascade lists and the table statement option, is
			// read from the inherited map.
			return super.get(optionName, defaultValue);
		}
	}
}
