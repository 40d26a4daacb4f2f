/*
 * Loads and caches per-tenant custom field definitions from dw_customize_field, and rewrites
 * conditions on keys inside the JSON cust_field column into SQL. The tenant sid comes from the
 * request profile; without one, lookups return an empty map and run no query. A table's rows are
 * fetched once per tenant and then served from DWMetadataContainer. When the query fails, the
 * error row is returned but not cached.
 */
package com.drarenor.app.sql;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.obnenia.component.dao.api.DaoRequestContextProvider;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.exceptions.DWMetadataException;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomizeFieldUtil {

    private static Log log = LogFactory.getLog(CustomizeFieldUtil.class);
    private static String CLASSTAG ="[CustomizeFieldUtil] ";

    /**
     * Resolved from the Spring DAO config when the class initializes, so the context must be up
     * before this class is first touched; custFieldSql bakes it in at the same time.
     */
    private static final String _key_tenantsid = getTenantColumnName();

    private static String FIELD_PLACE_HOLDER_FIELD_CONFIG = "$fieldConfig$";

    private static String SELECT_FIELD_CONFIG = "field_config";
    private static String SELECT_FIELD_CONFIG_FOR_DM8 = "cast(field_config as varchar) as field_config";

    /**
     * Parameters bind in order: table name, then tenant sid. The $fieldConfig$ slot is filled per
     * database before the query runs.
     */
    private static String custFieldSql = "SELECT config_id, table_name, field_id, field_label, field_type, "+FIELD_PLACE_HOLDER_FIELD_CONFIG+", tenantsid FROM dw_customize_field WHERE table_name = ? AND "
            + _key_tenantsid + " = ?";

    private static String getTenantColumnName() {
        DaoConfigProvider daoConfigProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);

        return daoConfigProvider.getTenantColumnName();
    }

    /**
     * Returns an empty map when there is no tenant sid, but null when the tenant has one yet
     * nothing cached.
     */
    public static Object getMetadataCacheByTenant(){
        Map<String, Object> result = new HashMap<String, Object>();
        Long tenantsid = getTenantSidValue();
        if (tenantsid != null) {
            result = DWMetadataContainer.getCustMetadatas(tenantsid);
        }
        return result;
    }

    public static Object getMetadataByTenantAndTablename(String targetTableName){
        Map<String, Object> result = new HashMap<String, Object>();
        Long tenantsid = getTenantSidValue();
        if (tenantsid != null) {
            Map<String, Object> tenantData = DWMetadataContainer.getCustMetadatas(tenantsid);
            // A cached entry, even an empty list, answers without a query.
            if (tenantData != null && tenantData.containsKey(targetTableName)) {
                result.put(targetTableName, tenantData.get(targetTableName));
            } else {
                Map<String, Object> custTableFields = new HashMap<String,Object>();

                //dm需将field_config转为varchar查询
				String selectSql = null;
                // On DM8 field_config is cast to varchar; every other database reads the column as
                // is.
                if (DBUtils.isDM8()) {
                    selectSql = custFieldSql.replace(FIELD_PLACE_HOLDER_FIELD_CONFIG, SELECT_FIELD_CONFIG_FOR_DM8);
                } else {
                    selectSql = custFieldSql.replace(FIELD_PLACE_HOLDER_FIELD_CONFIG, SELECT_FIELD_CONFIG);
                }

                List<Map<String, Object>> custFields = select(selectSql, targetTableName, tenantsid);
                custTableFields.put(targetTableName, custFields);
                // If the table is already cached, the stored entry is kept and only this call gets
                // the fresh list. A failed query's error row is not cached, so the next call asks again.
                if (custFields.isEmpty() || !custFields.get(0).containsKey("dw-message-error")) {
                    DWMetadataContainer.addCustMetadatas(tenantsid, custTableFields);
                }
                result = custTableFields;
            }
        }
        return result;
    }

    /**
     * Query failures never propagate. They are logged and turned into a one-row list whose only
     * key is dw-message-error, holding a message with the cause cut to 60 characters.
     */
    private static List<Map<String, Object>> select(String statement, Object... params) throws DWMetadataException{
        List<Map<String, Object>>  result = null;
        QueryRunner queryRunner = (QueryRunner) SpringContextUtils
                .getBean(DWMetadataContainer.getMetadataRepository().getQueryRunnerName());
        try {
            result = queryRunner.query(statement, new MapListHandler(), params);
        }catch(Exception e) {
            String excpMessage = e.getMessage();
            StringBuffer message = new StringBuffer(CLASSTAG+ "select customize field failed! ");
            if (StringUtils.isNotBlank(excpMessage)) {
                message.append(getLimit(excpMessage, 60));
            }
            log.error(message, e);

            Map<String, Object> error = new HashMap<>();
            error.put("dw-message-error", message);
            result = new ArrayList<>();
            result.add(error);

        }
        return result;
    }

    /**
     * Rewrites a cust_field$.key name into a JSON extraction; any other name is returned
     * unchanged. For "cust_field$.color" the split gives "cust_field" and "color", yielding
     * JSON_UNQUOTE(JSON_EXTRACT( cust_field , '$.color')). Only the first key segment is used.
     * "cust_field$." alone splits into one part and is left as given.
     */
    public static String convertToSelectConditionColumn(String fieldName) {
        if(fieldName.startsWith("cust_field$.")){
            String[] custFieldAndKey = fieldName.split("\\$.");
            if(custFieldAndKey.length >= 2){
                //取得自定義key name
                String searchCustFieldKey = "$."+custFieldAndKey[1];
                fieldName = " JSON_UNQUOTE(JSON_EXTRACT( cust_field , '"+escapeSqlLiteral(searchCustFieldKey)+"')) ";
                log.debug(CLASSTAG+" convertToSelectConditionColumn result = '" +fieldName+"'");
            }else{
                log.error(CLASSTAG+" convertToSelectConditionColumn("+fieldName+") format error");
            }
        }
        return fieldName;

    }

    /**
     * fieldValue must be an Object[], and one ? placeholder is emitted per element, so callers
     * bind the values in array order. For key "size" and three values, the result is three
     * JSON_SEARCH tests on '$.size' joined by OR inside parentheses. Names not starting with
     * cust_field$. produce an empty string.
     */
    public static String convertToSelectInConditionColumn(String fieldName, Object fieldValue) {
        StringBuffer inSql = new StringBuffer();

        if(fieldName.startsWith("cust_field$.")){
            String[] custFieldAndKey = fieldName.split("\\$.");
            if(custFieldAndKey.length >= 2){
                //取得自定義key name
                String searchCustFieldKey = "$."+custFieldAndKey[1];
                String searchSyntax = " JSON_SEARCH( cust_field , "
                        + "'one', ?, null, '"+escapeSqlLiteral(searchCustFieldKey)+"')  IS NOT NULL ";
                //args(要查詢的值)有多筆時,拆解成多個OR
                inSql.append(" (");
                int numberOfArgs = ((Object[])fieldValue).length;
                inSql.append(String.join(" OR ", Collections.nCopies(numberOfArgs, searchSyntax)));
                inSql.append(") ");
                log.debug(CLASSTAG+" convertToSelectInConditionColumn("+fieldName+") result = '" +inSql+"'");
            }else{
                log.debug(CLASSTAG+" convertToSelectInConditionColumn("+fieldName+") format error");
                // Without a key segment, a plain IN list is built, still with one placeholder per
                // value.
                inSql.append(fieldName).append(" ").append("IN").append(" (");
                inSql.append(String.join(", ", Collections.nCopies(((Object[])fieldValue).length, "?")));
                inSql.append(")");
            }
        }
        return inSql.toString();
    }



    /**
     * Returns null when the table's metadata has no cust_field column; otherwise it returns the
     * tenant's map of this table name to its field rows. The metadata lookup loads the metadata if
     * needed and throws when the name is not relational metadata.
     */
    public static Map<String, Object> getCustFieldsFromMetadata(String tableName){
        Map<String, Object> custColumns = null;

        DWRdbmsMetadata metadata = (DWRdbmsMetadata) DWMetadataContainer
                .get(tableName, DWRdbmsMetadata.class);
        List<String> fieldNames = metadata.getFields().stream().map(f -> f.getName()).collect(Collectors.toList());
        if(fieldNames.contains("cust_field")){
            custColumns = (Map<String, Object>) CustomizeFieldUtil.getMetadataByTenantAndTablename(tableName);
        }

        return custColumns;
    }

    /**
     * Returns null when the profile lacks the tenant key; otherwise the stored value is cast
     * straight to Long.
     */
    private static Long getTenantSidValue() {
        Long tenantsid = null;

        DaoRequestContextProvider daoRequestContextProvider = (DaoRequestContextProvider) SpringContextUtils.getBean(DaoRequestContextProvider.BEAN_NAME);
        Map<String,Object> profile = daoRequestContextProvider.getProfile();

        DaoConfigProvider daoConfigProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);

        if (profile.containsKey(daoConfigProvider.getIAMTenantSidKey())) {
            tenantsid =(Long) profile.get(daoConfigProvider.getIAMTenantSidKey());
        }
        return tenantsid;
    }


    /**
     * Doubles backslashes and single quotes so a value fits inside a single-quoted SQL literal;
     * "$.o'k" becomes "$.o''k".
     */
    private static String escapeSqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Cuts a value to the given length and marks the cut; a 75-character message with length 60
     * keeps 60 characters plus "...".
     */
    private static String getLimit(String value, int length) {
        StringBuffer data = new StringBuffer(value);
        if (data.length() > length) {
            data.setLength(length);
            data.append("...");
        }
        return data.toString();
    }
}
