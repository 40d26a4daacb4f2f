/*
 * Detects the database product from the Spring environment and picks the column name under which
 * generated keys come back. Each check reads dbUrl first and looks for the JDBC subprotocol
 * between colons, falling back to a substring of dbUrlType. With neither property set, every check
 * returns false.
 */
package com.drarenor.app.sql;

import com.drarenor.app.module.spring.SpringContextUtils;

public class DBUtils {
    public static boolean isDM8() {
        // When dbUrl is present, its answer is final, so dbUrlType is never consulted even if
        // dbUrl does not match.
        if(SpringContextUtils.getEnvironment().containsProperty("dbUrl")){
            return SpringContextUtils.getEnvironment().getProperty("dbUrl").toLowerCase().contains(":dm:");
        }
        if(SpringContextUtils.getEnvironment().containsProperty("dbUrlType")){
            return SpringContextUtils.getEnvironment().getProperty("dbUrlType").toLowerCase().contains("dm");
        }
        return false;
    }

    public static boolean isOceanBase() {
        if(SpringContextUtils.getEnvironment().containsProperty("dbUrl")){
            return SpringContextUtils.getEnvironment().getProperty("dbUrl").toLowerCase().contains(":oceanbase:");
        }
        if(SpringContextUtils.getEnvironment().containsProperty("dbUrlType")){
            return SpringContextUtils.getEnvironment().getProperty("dbUrlType").toLowerCase().contains("oceanbase");
        }
        return false;
    }

    public static boolean isShenTong() {
        if(SpringContextUtils.getEnvironment().containsProperty("dbUrl")){
            return SpringContextUtils.getEnvironment().getProperty("dbUrl").toLowerCase().contains(":oscar:");
        }
        if(SpringContextUtils.getEnvironment().containsProperty("dbUrlType")){
            return SpringContextUtils.getEnvironment().getProperty("dbUrlType").toLowerCase().contains("oscar");
        }
        return false;
    }

    public static boolean isPostgreSQL() {
        if(SpringContextUtils.getEnvironment().containsProperty("dbUrl")){
            return SpringContextUtils.getEnvironment().getProperty("dbUrl").toLowerCase().contains(":postgresql:");
        }
        if(SpringContextUtils.getEnvironment().containsProperty("dbUrlType")){
            return SpringContextUtils.getEnvironment().getProperty("dbUrlType").toLowerCase().contains("postgresql");
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first match wins. With no match, the caller's default is
     * kept. For example, a dbUrl containing ":oceanbase:" and not ":dm:" gives GENERATED_KEY.
     */
    public static String getGeneratedKeyColumnName(String defaultColumnName){
        String idColumnName = defaultColumnName;
        if (DBUtils.isDM8()) {
            idColumnName = "AUTO_GEN_KEY";
        } else if (DBUtils.isOceanBase()) {
            idColumnName = "GENERATED_KEY";
        } else if (DBUtils.isShenTong()) {
            idColumnName = "ID";
        }else if(DBUtils.isPostgreSQL()){
            idColumnName = "id";
        }
        return idColumnName;
    }
}
