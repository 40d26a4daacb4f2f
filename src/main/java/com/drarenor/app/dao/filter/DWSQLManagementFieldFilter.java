/*
 * Adds audit-style management columns to insert and update statements and to data rows before they
 * are written. For raw SQL, doFilter(DWSqlInfo) expands placeholder tags into column lists, "?"
 * placeholders with appended parameter values, or inline SET assignments, all drawn from the
 * resolver that DWManagementFieldResolverHolder supplies. For DWDataRow it overwrites the insert
 * or update fields with resolver values. Whether any of this runs is decided per call: a flag in
 * IDWSQLOptions overrides the global setting in DWDaoProperties. Queries are left untouched.
 */
package com.drarenor.app.dao.filter;

import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.data.exceptions.DWDataException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 管理欄位FILTER<br>
 * 用於處理管理欄位處理自動化
 */
public class DWSQLManagementFieldFilter implements IDWSQLFilter {
    
    private static boolean getMgmtFieldEnabled() {
    	return DWDaoProperties.getDefaultProperties().getMgmtFieldProperties().isMgmtFieldEnabled();
    }
    
    /**
     * Option keys read by the static getters below; a value stored in IDWSQLOptions under one of
     * these keys takes precedence over the global DWDaoProperties setting.
     */
    public static String OPTION_MANAGEMENT_FIELD_ENABLED = "mgmtFieldEnabled";
    public static String OPTION_MANAGEMENT_FIELD_IGNORE_CUSTOM_VALUE = "mgmtFieldIgnoreCustomValue";

    public static String OPTION_MANAGEMENT_FIELD_ALIAS_NAME = "mgmtFieldAliasName";

    public static String PROPERTY_KEY_MGMT_FIELD_RESOLVER = "mgmtFieldResolver";
    /**
     * Tags are matched literally through Pattern.quote, because "$" and "{" are regex
     * metacharacters and replaceAll would otherwise treat the tag as a pattern.
     */
    public static String TAG_MGMT_FIELD_INSERT_COLUMNS = "${mgmtFieldInsertColumns}";
    public static String TAG_MGMT_FIELD_INSERT_PARAMS = "${mgmtFieldInsertParams}";
    public static String TAG_MGMT_FIELD_UPDATE_COLUMNS = "${mgmtFieldUpdateColumns}";
    public static String TAG_DISABLE_MGMT_FIELDS = "-${mgmtField}";

    private static boolean getMgmtFieldIgnoreCustomValue() {
    	return DWDaoProperties.getDefaultProperties().getMgmtFieldProperties().isMgmtFieldIgnoreCustomValue();
    }

    /**
     * Registers the resolver in the shared DWManagementFieldResolverHolder singleton, so it is
     * visible to every instance of this filter rather than being held by this one; a null resolver
     * is rejected before anything is registered.
     */
    public DWSQLManagementFieldFilter(IDWManagementFieldResolver mgmtFieldResolver) {
        if (mgmtFieldResolver == null) {
            throw new IllegalArgumentException("mgmtFieldResolver is null!");
        }
        DWManagementFieldResolverHolder.getInstance().setDefaultResolver(mgmtFieldResolver);
    }

    /**
     * 管理欄位是否開啟 <br>
     * 預設值:<code>getMgmtFieldEnabled()</code><br>
     *
     * @return 管理欄位是否開啟
     */
    public static boolean isEnabled() {
        return getMgmtFieldEnabled();
    }

    /**
     * 是否忽略對管理欄位的自訂值 <br>
     * 預設值:<code>getMgmtFieldIgnoreCustomValue()</code><br>
     *
     * @return 是否忽略自訂值
     */
    public static boolean isIgnoreCustomValue() {
        return getMgmtFieldIgnoreCustomValue();
    }

    /**
     * 於設定中指定是否關閉<br>
     * 若指定當前sql不使用管理欄位
     *
     * @param options options
     */
    public static void disableInOptions(IDWSQLOptions options) {
        setEnabledInOptions(options, false);
    }

    public static void setEnabledInOptions(IDWSQLOptions options, boolean enabled) {
        options.set(OPTION_MANAGEMENT_FIELD_ENABLED, enabled);
    }

    public static void setIgnoreCustomValueInOptions(IDWSQLOptions options, boolean ignored) {
        options.set(OPTION_MANAGEMENT_FIELD_IGNORE_CUSTOM_VALUE, ignored);
    }

    /**
     * 是否啟用<br>
     * 若<code>options</code>沒有指定優先使用<br>
     * 則使用預設 <code>isEnabled()</code><br>
     *
     * @param options options
     * @return 是否啟用
     */
    public static boolean isEnabled(IDWSQLOptions options) {
        if (options == null) {
            return getMgmtFieldEnabled();
        }

        // A per-statement flag wins; when options carry no flag, the global property is used, so a
        // caller can switch management fields off for a single statement without touching
        // configuration.
        return options.get(OPTION_MANAGEMENT_FIELD_ENABLED, isEnabled());
    }

    public static void setManagementFieldAliasName(IDWSQLOptions options, String aliasName) {
        options.set(OPTION_MANAGEMENT_FIELD_ALIAS_NAME, aliasName);
    }

    public static boolean isIgnoreCustomValue(IDWSQLOptions options) {
        if (options == null) {
            return getMgmtFieldIgnoreCustomValue();
        }

        return options.get(OPTION_MANAGEMENT_FIELD_IGNORE_CUSTOM_VALUE, isIgnoreCustomValue());
    }

    public static String getManagementFieldAliasName(IDWSQLOptions options) {
        if (options == null) {
            return "";
        }

        // An empty alias means update columns are written unqualified; any other value is used as
        // a "alias." prefix in the generated SET list.
        return options.get(OPTION_MANAGEMENT_FIELD_ALIAS_NAME, "");
    }

    @Override
    public void doFilter(DWSqlInfo sqlInfo, final IDWSQLOptions options) {
        String sql = sqlInfo.getSql();
        List<Object> parameters = sqlInfo.getParametersAsList();

        if (isEnabled(options)) {
            // 取得當前管理欄位來源
            IDWManagementFieldResolver mgmtFieldResolver = DWManagementFieldResolverHolder.getInstance().getSourceResolver();

            // 取得所有新增欄位
            String[] insertFields = mgmtFieldResolver.getInsertFields();
            // 取得所有更新欄位
            String[] updateFields = mgmtFieldResolver.getUpdateFields();
            // With no insert fields, the leading ", " is dropped so the tags expand to nothing.
            // Example: {"c1","c2"} becomes ", c1, c2", while {} becomes "".
            boolean insertFieldCountZero = insertFields.length == 0;

            // 用來記錄sql是否有任何標籤
            boolean hasTag = false;

            // 處理要求管理欄位不會自動替入或自動更新的sql
            if (sql.contains(TAG_DISABLE_MGMT_FIELDS)) {
                hasTag = true;
                // The disable tag counts as a tag, so a statement carrying only "-${mgmtField}"
                // passes the missing-tag check below and gets no management columns.
                sql = sql.replaceAll(Pattern.quote(TAG_DISABLE_MGMT_FIELDS), "");
            }

            // 處理inser欄位名稱
            if (sql.contains(TAG_MGMT_FIELD_INSERT_COLUMNS)) {
                hasTag = true;
                String replacedColumnString = (insertFieldCountZero ? "" : ", ") + String.join(", ", insertFields);
                sql = sql.replaceAll(Pattern.quote(TAG_MGMT_FIELD_INSERT_COLUMNS), replacedColumnString);
            }

            // 處理insert欄位值
            if (sql.contains(TAG_MGMT_FIELD_INSERT_PARAMS)) {
                hasTag = true;
                // Two fields give ", ?, ?". The resolver's insert values are appended to the end
                // of the existing parameter list, so the binding order lines up only if these
                // placeholders are the last "?" marks in the statement.
                String replacedParameterString = (insertFieldCountZero ? "" : ", ") + String.join(", ", Collections.nCopies(insertFields.length, "?"));
                sql = sql.replaceAll(Pattern.quote(TAG_MGMT_FIELD_INSERT_PARAMS), replacedParameterString);

                parameters.addAll(mgmtFieldResolver.getInsertFieldValues());
            }

            // 處理update欄位設定
            if (sql.contains(TAG_MGMT_FIELD_UPDATE_COLUMNS)) {
                hasTag = true;
                List<String> columnValueSetList = new ArrayList<>();
                String updateFieldAliasName = getManagementFieldAliasName(options);
                for (String updateField : updateFields) {

                    // Update values are written inline as literals, not bound as parameters.
                    // Example: alias "t", field "m", value "a'b" yields "t.m='a''b'"; a null value
                    // yields "t.m=null".
                    Object value = mgmtFieldResolver.getFieldValue(updateField);
                    String columnValueSet;
                    if(!"".equals(updateFieldAliasName)){
                        columnValueSet  = updateFieldAliasName + "." + updateField + "=";
                    }else{
                        columnValueSet = updateField + "=";
                    }

                    // 值中的單引號需跳脫，避免破壞sql字面值
                    columnValueSet += (value == null ? "null" :  "'" + value.toString().replace("'", "''") + "'");
                    columnValueSetList.add(columnValueSet);
                }

                // The result starts with ", " so it can follow the statement's own SET
                // assignments; with no update fields, the tag simply disappears.
                String replacedParameterString = (columnValueSetList.size() == 0 ? "" : ", ") + String.join(", ", columnValueSetList);
                // 搭配Matcher.quoteReplacement來避免值中的$或\產生錯誤
                replacedParameterString = Matcher.quoteReplacement(replacedParameterString);
                sql = sql.replaceAll(Pattern.quote(TAG_MGMT_FIELD_UPDATE_COLUMNS), replacedParameterString);
            }

            // 最後判斷有無任何標籤,若觸發的filter,卻未在sql指令中使用標籤，則丟出錯誤
            if (!hasTag) {
                // Reached only when the filter is enabled and the statement contains none of the
                // four tags; the error code is "13014".
                throw new DWDataException("13014", String.format("[DWSQLManagementFieldFilter] related management field tag(%s/%s/%s) is missing in sql.", TAG_MGMT_FIELD_INSERT_COLUMNS, TAG_MGMT_FIELD_INSERT_PARAMS, TAG_MGMT_FIELD_UPDATE_COLUMNS));
            }
        }

        // 不論是否有抓取到管理欄位Filter配置都會進行管理欄位屏蔽替換處理，避免tag錯置未被替換而錯誤
        sql = sql.replaceAll(Pattern.quote(TAG_DISABLE_MGMT_FIELDS), "");

        // Runs whether or not the filter is enabled, so callers always receive SQL with the
        // disable tag removed and with any appended insert parameters.
        sqlInfo.setSqlAndParameters(sql, parameters);
    }

    @Override
    public void doFilter(DWQueryInfo queryInfo, IDWSQLOptions options) {
        // 管理欄位不作用於query查詢
    }
    
    @Override
    public void doFilter(DWDataRow dataRow, IDWSQLOptions options) {
    	
        // Fields are chosen by the row's state: a new row takes the insert fields, an updated row
        // takes the update fields, and a row that is neither is left unchanged.
        if (!isEnabled(options)) {
            return;
        }
        IDWManagementFieldResolver mgmtFieldResolver = DWManagementFieldResolverHolder.getInstance().getSourceResolver();
        // 判斷是否為新增或更新行為
        String[] targetFields = null;
        String[] oppositeFields = null;
        if (dataRow.isNew()) {
            targetFields = mgmtFieldResolver.getInsertFields();
            // When custom values are not ignored, fields belonging to the other operation are
            // removed from the row data. For example, update-only columns are stripped from a new
            // row before the insert fields are set.
            if(!isIgnoreCustomValue(options)){
                oppositeFields = mgmtFieldResolver.getUpdateFields();    
            }
            
        } else if (dataRow.isUpdate()){
            targetFields = mgmtFieldResolver.getUpdateFields();
            if(!isIgnoreCustomValue(options)){
                oppositeFields = mgmtFieldResolver.getInsertFields();    
            }
        }

        if (oppositeFields != null) {
            Map<String, Object> data = dataRow.getData();
            for (String notAllowedFieldName : oppositeFields) {
                data.remove(notAllowedFieldName);
            }
        }

        if (targetFields != null) {
            for (String fieldName : targetFields) {
                // Target fields are always overwritten with resolver values, whatever the caller
                // had put in the row.
                dataRow.set(fieldName, mgmtFieldResolver.getFieldValue(fieldName));
            }
        }

    }

    public IDWManagementFieldResolver getMgmtFieldResolver() {
        return DWManagementFieldResolverHolder.getInstance().getSourceResolver();
    }

}
