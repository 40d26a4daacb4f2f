/*
 * Contract for a named metadata cache whose implementations supply storage through the four
 * do-methods. The default get loads absent entries through DWMetadataLoaderManager and checks
 * their type. Names pass through buildCacheKey before storage, which by default leaves them
 * unchanged.
 */
package com.drarenor.app.metadata;

import com.drarenor.app.metadata.exceptions.DWMetadataTypeNotMatchedException;
import com.drarenor.app.metadata.loader.DWMetadataLoaderManager;

import org.springframework.util.StringUtils;

public interface DWMetadataRepository {

    public static final String DW_METADATA_REPOSITORY_NAME = "dw-metadataRepository";
	
	public static final String DW_QUERY_RUNNER_NAME = "dw-queryRunner";

    static final Integer DEFAULT_EXPIRE_TIME = 12;

    static final Integer DEFAULT_INIT_CACHE_SIZE = 500;

    static final Integer DEFAULT_MAX_CACHE_SIZE = 3000;
    /**
     * @Description: 获取metadata，缓存中没有时通过DWMetadataLoaderManager加载
     * @param: name
     **/
    public default <T extends DWMetadata<?>> T get(String name, Class<? extends DWMetadata<?>> metadataType) {

        if (!StringUtils.hasText(name)) {
            throw new IllegalArgumentException("'name' of DWMetadata is null or empty!");
        }

        String cacheKey = buildCacheKey(name);

        DWMetadata<?> metadata = null;

        // Double-checked: the unlocked check skips the lock on hits, and the repeat inside the
        // lock stops two threads that both missed from loading the same name twice.
        if (!doHas(cacheKey)) {
            //此区块为同步加锁区块
            synchronized (DWMetadataRepository.class) {
                if (!doHas(cacheKey)) {
                    metadata = DWMetadataLoaderManager.load(metadataType, name);
                    doAdd(cacheKey, metadata);
                }
            }

        }

        metadata = doGet(cacheKey);

        // Also runs on a cache hit, so a name cached under one metadata type fails when asked for
        // with another.
        if (!metadataType.isInstance(metadata)) {
            throw new DWMetadataTypeNotMatchedException(name, metadataType.getName());
        }

        return (T) metadata;
    }

    public default void remove(String name){
        name = buildCacheKey(name);
        this.doRemove(name);
    }

    public boolean doHas(String name);

    public <T extends DWMetadata<?>> T doGet(String name);

    public void doAdd(String name, DWMetadata<?> metadata);

    public void doRemove(String name);


    public default String buildCacheKey(String name) {
        return name;
    }

    public default String parseUrl(String url) {

        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }

        if (url.contains("//")) {
            url = url.substring(url.indexOf("//") + 2);
        }

        return url;
    }

    public default String getQueryRunnerName(){
    	return DW_QUERY_RUNNER_NAME;
    }


}
