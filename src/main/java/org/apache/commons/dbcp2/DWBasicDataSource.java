package org.apache.commons.dbcp2;

/**
 * BasicDataSource whose connections come from DWDriverConnectionFactory, so a connection to an
 * unknown host is retried.
 */
public class DWBasicDataSource extends BasicDataSource {
    public DWBasicDataSource() {
        // Given by class name, which BasicDataSource loads and instantiates itself.
        setConnectionFactoryClassName(DWDriverConnectionFactory.class.getName());
    }
}
