package com.drarenor.app.metadata;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

/**
 * In-memory metadata cache. Entries expire DEFAULT_EXPIRE_TIME hours after they are stored, so
 * schema changes are picked up by the next load.
 */
public class DWMetadataRepositoryImpl implements DWMetadataRepository {

    /**
     * The constants come from DWMetadataRepository; once maximumSize is reached, Guava evicts
     * entries before they expire.
     */
    private final Cache<String, DWMetadata<?>> cache = CacheBuilder.newBuilder()
            .initialCapacity(DEFAULT_INIT_CACHE_SIZE)
            .maximumSize(DEFAULT_MAX_CACHE_SIZE)
            .expireAfterWrite(DEFAULT_EXPIRE_TIME, TimeUnit.HOURS)
            .build();

    @Override
    public boolean doHas(String name) {
        // True only for a stored, unexpired entry, since nulls are never stored.
        return cache.getIfPresent(name) != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends DWMetadata<?>> T doGet(String name) {
        // An unchecked cast, so a wrong T fails at the caller's assignment rather than here; a
        // miss gives null.
        return (T) cache.getIfPresent(name);
    }

    /**
     * A null metadata (a type the loader cannot load) is not stored; the cache holds no nulls.
     */
    @Override
    public void doAdd(String name, DWMetadata<?> metadata) {
        if (metadata != null) {
            cache.put(name, metadata);
        }
    }

    @Override
    public void doRemove(String name) {
        // The next doHas then misses, so the next lookup loads the table again.
        cache.invalidate(name);
    }
}
