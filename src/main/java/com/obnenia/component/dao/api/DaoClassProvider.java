package com.obnenia.component.dao.api;

/**
 * Contract for loading table-metadata classes by name from the application layer rather than the
 * module's own class loader.
 */
public interface DaoClassProvider {
    String BEAN_NAME = "daoClassProvider";
    /**
     * 讀取在application layer下的class (for table's metadata)
     *
     * @param daoTableMetadataClassName 讀取的class name (for table's metadata)
     * @return 讀取class
     * @throws ClassNotFoundException ClassNotFoundException
     */
    Class<?> loadApplicationLayerClass(String daoTableMetadataClassName) throws ClassNotFoundException;

}
