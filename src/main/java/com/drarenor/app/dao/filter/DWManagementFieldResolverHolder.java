/*
 * Gives the DAO layer one shared IDWManagementFieldResolver lookup that depends on the deployment
 * mode. In single-app mode, or when no source appId is available, callers get the default
 * resolver. In multi-app mode, the source appId is read from the DaoMgmtFieldConfigProvider bean.
 * The resolver class configured for that app is then instantiated on first use and cached per
 * appId. Both setters should run before getSourceResolver: its first lookup for an appId caches
 * whatever default is set at that moment.
 */
package com.drarenor.app.dao.filter;

import com.obnenia.component.dao.api.DaoClassProvider;
import com.obnenia.component.dao.api.DaoMgmtFieldConfigProvider;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.util.StringUtils;

/**
 * IDWManagementFieldResolver 持有者
 */
public class DWManagementFieldResolverHolder {

    private DWManagementFieldResolverHolder() {}

    /**
     * 获取 DWManagementFieldResolverHolder 单例对象
     * @return DWManagementFieldResolverHolder
     */
    public static DWManagementFieldResolverHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Lazy holder idiom: the JVM initializes this nested class on the first getInstance call,
     * which creates exactly one instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final DWManagementFieldResolverHolder INSTANCE = new DWManagementFieldResolverHolder();
    }

    /**
     * Keyed by source appId; filled lazily in getSourceResolver under a lock on this map, which
     * every read of the map also takes.
     */
    private final Map<String, IDWManagementFieldResolver> resolvers = Collections.synchronizedMap(new HashMap<>());
    /**
     * Volatile so that a resolver set on one thread is visible to getSourceResolver on other
     * threads.
     */
    private volatile IDWManagementFieldResolver defaultResolver;
    /**
     * Stays null until setMultipleAppEnv is called; isMultipleAppEnv reads null as false.
     */
    private Boolean multipleAppEnv;

    /**
     * 设置多应用协同部署环境标识
     * @param multipleAppEnv 多应用协同部署环境状态，true：多应用部署模式，false：非多应用部署模式
     */
    public void setMultipleAppEnv(Boolean multipleAppEnv) {
        this.multipleAppEnv = multipleAppEnv;
    }

    /**
     * 设置默认的IDWManagementFieldResolver
     * @param defaultResolver 默认的IDWManagementFieldResolver
     */
    public void setDefaultResolver(IDWManagementFieldResolver defaultResolver) {
        // Assigns only while the field is still null, so the first non-null resolver wins and
        // later calls are ignored. Passing null leaves the field open to a later set.
        if(Objects.isNull(this.defaultResolver)) {
            this.defaultResolver = defaultResolver;
        }
    }

    /**
     * 获取源应用的IDWManagementFieldResolver
     * @return IDWManagementFieldResolver
     */
    public IDWManagementFieldResolver getSourceResolver() {
        // 单应用部署模式
        if(!isMultipleAppEnv()) {
            return defaultResolver;
        }

        // 多应用部署模式
        // 读取srcAppId信息
        String srcAppId = getDaoMgmtFieldConfigProvider().getSourceAppId();
        // 未设置srcAppId信息时，取默认的IDWManagementFieldResolver
        if(StringUtils.hasText(srcAppId)) {

            // 若srcAppId对应的IDWManagementFieldResolver为空，则创建IDWManagementFieldResolver实例
            if(!resolvers.containsKey(srcAppId)) {
                // The unlocked containsKey skips locking once an entry exists. The second check
                // under the same monitor stops two threads that both missed from each creating and
                // putting a resolver.
                synchronized (resolvers) {
                    if(!resolvers.containsKey(srcAppId)) {
                        try {

                            // 创建IDWManagementFieldResolver实例
                            IDWManagementFieldResolver resolver = createResolver();

                            // 未配置IDWManagementFieldResolver时，取默认的IDWManagementFieldResolver
                            if(Objects.isNull(resolver)) {
                                // Caches the default as it is right now, so a default set later
                                // will not replace it for this appId. If the default is still
                                // null, null is stored, and containsKey then keeps it from being
                                // retried.
                                resolver = defaultResolver;
                            }

                            // 放入缓存
                            resolvers.put(srcAppId, resolver);
                        } catch (Exception e) {
                            // Nothing is put on failure, so the next call for this appId tries to
                            // create the resolver again.
                            throw new DWRuntimeException("Create 'DWManagementFieldResolver' instance error", e);
                        }
                    }
                }
            }
            return resolvers.get(srcAppId);
        }

        // Reached when the source appId is null, empty or whitespace only.
        return defaultResolver;
    }

    /**
     * 创建IDWManagementFieldResolver实例
     * @return IDWManagementFieldResolver
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private IDWManagementFieldResolver createResolver() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        IDWManagementFieldResolver resolver = null;

        DaoClassProvider classProvider = (DaoClassProvider) SpringContextUtils.getBean(DaoClassProvider.BEAN_NAME);

        // The class name comes from the default DAO properties; a null or blank name returns null
        // and the caller falls back to the default resolver.
        String mgmtFieldResolverClazz = DWDaoProperties.getDefaultProperties().getMgmtFieldProperties().getMgmtFieldResolver();
        if(StringUtils.hasText(mgmtFieldResolverClazz)) {
            Class<?> resolverClass = classProvider.loadApplicationLayerClass(mgmtFieldResolverClazz);
            // Loaded through the DaoClassProvider bean's application-layer loader; newInstance
            // needs an accessible no-argument constructor, otherwise the checked exceptions reach
            // the caller's catch.
            resolver = (IDWManagementFieldResolver) resolverClass.newInstance();
        }

        return resolver;
    }

    /**
     * 判断是否为多应用协同部署模式
     * @return true：多应用部署模式，false：非多应用部署模式
     */
    private boolean isMultipleAppEnv() {
        if(!Objects.isNull(this.multipleAppEnv )) {
            return this.multipleAppEnv;
        }
        return false;
    }

    private DaoMgmtFieldConfigProvider getDaoMgmtFieldConfigProvider() {
        return (DaoMgmtFieldConfigProvider) SpringContextUtils.getBean(DaoMgmtFieldConfigProvider.BEAN_NAME);
    }

}
