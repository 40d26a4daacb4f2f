/*
 * Static entry point to metadata storage. Named metadata goes to the repository bean, which is
 * fetched from Spring on every call, while per-tenant custom field data lives in a static map
 * here. Writes through add lock on the DWMetadataRepository class, the same monitor the
 * repository's get holds while loading, so an add never interleaves with a load.
 */
package com.drarenor.app.metadata;

import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DWMetadataContainer {

    /**
     * Maps a tenant sid to a map of table name to that table's custom field rows. Filled only by
     * addCustMetadatas, one call at a time; both levels may be read while it writes.
     */
    private static Map<Long,Object> custMetadatas = new ConcurrentHashMap<Long,Object>();

    public static void add(DWMetadata<?> metadata){

        if (metadata == null) {
            throw new IllegalArgumentException("metadata is null or empty!");
        }

        //此区块为同步加锁区块
        synchronized (DWMetadataRepository.class) {
            getMetadataRepository().doAdd(metadata.getName(), metadata);
        }
    }

    /**
     * Reads the cache by the raw name, so it finds only entries already stored and never triggers
     * a load. This matches the repository's keys only while buildCacheKey returns its input.
     */
    public static DWMetadata<?> get(String name){

        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name is null or empty!");
        }

        return getMetadataRepository().doGet(name);
    }

    /**
     * Unlike the one-argument get, this delegates to the repository's get, which loads missing
     * metadata and checks its type.
     */
    public static <T extends DWMetadata<?>> T get(String name, Class<? extends DWMetadata<?>> metadataType) {
        return getMetadataRepository().get(name, metadataType);
    }

    public static <T extends DWMetadata<?>> T getUIMetadata(String programNo, Class<? extends DWMetadata<?>> metadataType) {
        return get(programNo, metadataType);
    }

    public static Map<String, Object> getCustMetadatas(Long tenantsid){
        return (Map<String, Object>) DWMetadataContainer.custMetadatas.get(tenantsid);
    }

    public static synchronized void addCustMetadatas(Long tenantsid, Object newTableCustFieldDatas){
        if(newTableCustFieldDatas != null && newTableCustFieldDatas instanceof Map){
            Map<String, Object> tenantCurrentCustFields = (Map<String, Object>)DWMetadataContainer.custMetadatas.get(tenantsid);
            if(tenantCurrentCustFields==null){
                tenantCurrentCustFields= new ConcurrentHashMap<String,Object>();
            }
            for (Map.Entry<String, Object>  entry : ((Map<String, Object>)newTableCustFieldDatas).entrySet() ) {
                String tableName = entry.getKey();
                // A table already cached for the tenant keeps its first value, and later data for
                // it is dropped.
                if(tenantCurrentCustFields.containsKey(tableName)){
                    continue;
                }
                tenantCurrentCustFields.put(tableName, entry.getValue());
                // The tenant map is stored only once some new table is added to it. A call whose
                // tables are all known, or whose map is empty, stores nothing.
                custMetadatas.put(tenantsid, tenantCurrentCustFields);
            }
        }
    }

    public static DWMetadata<?> remove(String name) {

        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name is null or empty!");
        }

        getMetadataRepository().remove(name);
        return null;
    }

    public static DWMetadataRepository getMetadataRepository(){
        return (DWMetadataRepository) SpringContextUtils.getBean(DWMetadataRepository.DW_METADATA_REPOSITORY_NAME);

    }
}
