/*
 * Holds one setting, a string of result set filter class names, stored as given without parsing
 * and null until set.
 */
package com.drarenor.app.dao.properties;

public class DWDaoResultSetFilterProperties {
    private String resultSetFilterClassNames;

    public void setResultSetFilterClassNames(String resultSetFilterClassNames) {
        this.resultSetFilterClassNames = resultSetFilterClassNames;
    }
    public String getResultSetFilterClassNames() {
        return resultSetFilterClassNames;
    }
}
