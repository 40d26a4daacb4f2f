/*
 * Makes the management-field settings switchable per source app. In multi-app mode, each getter
 * first asks the DaoMgmtFieldConfigProvider bean for its value. A string wins only if it has text,
 * and a Boolean wins only if it is non-null; otherwise the inherited value is returned. In
 * single-app mode, every getter returns the superclass value and the provider is never looked up.
 * The constructor also pushes the mode flag into DWManagementFieldResolverHolder, so resolver
 * lookup follows the same mode.
 */
package com.drarenor.app.dao.properties.merge;

import com.obnenia.component.dao.api.DaoMgmtFieldConfigProvider;
import com.drarenor.app.dao.filter.DWManagementFieldResolverHolder;
import com.drarenor.app.dao.properties.DWDaoMgmtFieldProperties;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.Objects;

import org.springframework.util.StringUtils;

/**
 * 多应用协同部署模式下工业领域管理栏位配置
 * （特殊处理管理栏位别名名称<var>mgmtFieldAliasName</var>作用范伟内视为管理栏位<var>mgmtFieldName</var>处理）
 */
public class DWDaoMultipleAppMgmtFieldProperties extends DWDaoMgmtFieldProperties {

    /**
     * Fixed at construction; decides for every getter whether the provider is consulted at all.
     */
    private final boolean multipleAppEnv;

    public DWDaoMultipleAppMgmtFieldProperties(boolean multipleAppEnv) {
        super();
        // The holder singleton keeps only the last value set, so constructing another instance
        // also changes the mode used for resolver lookup.
        this.multipleAppEnv = multipleAppEnv;

        // 设置DWManagementFieldResolverHolder的多应用协同部署标识
        DWManagementFieldResolverHolder.getInstance().setMultipleAppEnv(this.multipleAppEnv);
    }

    /**
     * 获取作用范围内新增SOP时将管理栏位与特定值对应的Mapping关系
     * @return 作用范围内新增SOP时将管理栏位与特定值对应的Mapping关系
     */
    @Override
    public String getMgmtFieldInsertMappings() {
        if(this.multipleAppEnv) {
            String mgmtFieldInsertMappings = getDaoMgmtFieldConfigProvider().getMgmtFieldInsertMappings();

            // hasText rejects null, "" and whitespace-only strings. For example, a provider value
            // of "  " falls through to the superclass mapping.
            if(StringUtils.hasText(mgmtFieldInsertMappings)) {
                return mgmtFieldInsertMappings;
            }
        }

        return super.getMgmtFieldInsertMappings();
    }

    /**
     * 获取作用范围内更新SOP时将管理栏位与特定值对应的Mapping关系
     * @return 作用范围内更新SOP时将管理栏位与特定值对应的Mapping关系
     */
    @Override
    public String getMgmtFieldUpdateMappings() {
        if(this.multipleAppEnv) {
            String mgmtFieldUpdateMappings = getDaoMgmtFieldConfigProvider().getMgmtFieldUpdateMappings();

            if(StringUtils.hasText(mgmtFieldUpdateMappings)) {
                return mgmtFieldUpdateMappings;
            }
        }

        return super.getMgmtFieldUpdateMappings();
    }

    /**
     * 组件属性<var>mgmtFieldAliasName</var>对应实体属性名称
     */
    @Override
    public String getMgmtFieldAliasName() {
        if(this.multipleAppEnv) {
            // The alias name follows the same rule: an app-specific alias replaces the inherited
            // one only when it has text.
            String mgmtFieldAliasName = getDaoMgmtFieldConfigProvider().getMgmtFieldAliasName();

            if(StringUtils.hasText(mgmtFieldAliasName)) {
                return mgmtFieldAliasName;
            }
        }

        return super.getMgmtFieldAliasName();
    }

    /**
     * 配置 IDWManagementFieldResolver 接口实现
     * @return IDWManagementFieldResolver 接口实现
     */
    @Override
    public String getMgmtFieldResolver() {
        // DWManagementFieldResolverHolder.createResolver reads the class name through a getter of
        // this name on the default DAO properties, so a per-app value here can lead to a different
        // resolver class per appId.
        if(this.multipleAppEnv) {
            String mgmtFieldResolver = getDaoMgmtFieldConfigProvider().getMgmtFieldResolver();

            if(StringUtils.hasText(mgmtFieldResolver)) {
                return mgmtFieldResolver;
            }
        }

        return super.getMgmtFieldResolver();
    }

    /**
     * 配置是否启用管理栏位，true：启用，false：不启用
     * @return true：启用，false：不启用
     */
    @Override
    public boolean isMgmtFieldEnabled() {
        if(this.multipleAppEnv) {
            // A null Boolean means the app sets no value and the inherited setting applies. A
            // non-null false still overrides an inherited true.
            Boolean mgmtFieldEnabled = getDaoMgmtFieldConfigProvider().isMgmtFieldEnabled();

            if(!Objects.isNull(mgmtFieldEnabled)) {
                return mgmtFieldEnabled;
            }
        }

        return super.isMgmtFieldEnabled();
    }

    /**
     * 配置管理栏位新增更新时是否忽略 <var>mgmtField</var> 上的自定义值；true：使用DWManagementFieldHandler提供的默认解析逻辑进行处理，false：默认被<var>mgmtField</var>上自定义值进行替换
     * @return true：使用默认解析逻辑进行处理，false：优先使用自定义管理栏位值
     */
    @Override
    public boolean isMgmtFieldIgnoreCustomValue() {
        if(this.multipleAppEnv) {
            // Same null-means-unset rule as isMgmtFieldEnabled, for whether custom field values
            // are ignored.
            Boolean mgmtFieldIgnoreCustomValue = getDaoMgmtFieldConfigProvider().isMgmtFieldIgnoreCustomValue();

            if(!Objects.isNull(mgmtFieldIgnoreCustomValue)) {
                return mgmtFieldIgnoreCustomValue;
            }
        }

        return super.isMgmtFieldIgnoreCustomValue();
    }

    private DaoMgmtFieldConfigProvider getDaoMgmtFieldConfigProvider() {
        // Looked up from the Spring context on every call and not cached, so the context must be
        // available whenever a getter runs in multi-app mode.
        return (DaoMgmtFieldConfigProvider) SpringContextUtils.getBean(DaoMgmtFieldConfigProvider.BEAN_NAME);
    }

}
