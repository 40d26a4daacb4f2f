/*
 * Enforces tenant isolation by adding the current tenant id, taken from the request profile, to
 * SQL text, data rows, join clauses and query conditions. Tag names, the tenant column name and
 * the profile key are all read from the DaoConfigProvider Spring bean on each call, and the
 * profile comes from the DaoRequestContextProvider bean. Every entry point first checks isEnabled,
 * where a per-statement option overrides the configured flag. When the profile lacks the tenant
 * key, most paths throw DWDataException; the raw-SQL path is the exception, since it accepts
 * statements that carry an ignore-tenant tag.
 */
package com.drarenor.app.dao.filter;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.obnenia.component.dao.api.DaoRequestContextProvider;
import com.drarenor.app.dao.DWBatchCondition;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryElement;
import com.drarenor.app.dao.DWQueryExists;
import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryNotExists;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.data.generator.DWTenantsidValueGenerator;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.Join;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 發行企業代碼隔離Filter. <br>
 */
public class DWSQLTenantIsolationFilter implements IDWSQLFilter {

    public static String OPTION_TENANT_ENABLED = "tenantEnabled";
    
    private static Log log = LogFactory.getLog(DWSQLTenantIsolationFilter.class);
    /**
     * Tags are replaced with a single space rather than an empty string, so the tokens on either
     * side of a removed tag do not run together.
     */
    private static final String _matchQuoteEmpty= Matcher.quoteReplacement(" ");
    

    /**
     * 於設定中指定是否關閉<br>
     * 若指定當前sql不使用租戶隔離
     *
     * @param options options
     */
    public static void disableInOptions(IDWSQLOptions options) {
        setEnabledInOptions(options, false);
    }

    public static void setEnabledInOptions(IDWSQLOptions options, boolean enabled) {
        options.set(OPTION_TENANT_ENABLED, enabled);
    }

    /**
     * 是否啟用<br>
     * 若<code>options</code>沒有指定優先使用<br>
     * 則使用設定中的租戶啟用值<br>
     *
     * @param options options
     * @return 是否啟用
     */
    public static boolean isEnabled(IDWSQLOptions options) {
 
    	DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
    	boolean tenantEnabled = configProvider.isTenantenabled();
        if (options == null) {
            return tenantEnabled;
        }
        // The bean lookup happens on every call, so a change to the configured flag takes effect
        // without rebuilding the filter; an option value still overrides it.
        return options.get(OPTION_TENANT_ENABLED, tenantEnabled);
    }


    @Override
    public void doFilter(DWSqlInfo queryInfo, IDWSQLOptions options) {
        
    	
    	DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
    	boolean tenantEnabled = configProvider.isTenantenabled();
    	String IAM_TENANTSIDKEY = configProvider.getIAMTenantSidKey();
    	String sqlTenantTag = configProvider.getTenantTagByColumnName();
    	String sqlTenantNameTag = configProvider.getSqlTenantNameTag();
 	   	String sqlTenantValueTag = configProvider.getSqlTenantValueTag();
    	String sqlIgnoreTenantTag = configProvider.getTenantIgnoreTagByColumnName();
 	   	String sqlIgnoreTenantNameTag = configProvider.getSqlIgnoreTenantNameTag();
 	   	String sqlIgnoreTenantValueTag = configProvider.getSqlIgnoreTenantValueTag();
 	   	String tenantColumnName = configProvider.getTenantColumnName();
    	
        String sqlcommand = queryInfo.getSql();
        List<Object> parameters = queryInfo.getParametersAsList();
        // tenantEnabled is used only for this log line, while the branch below uses
        // isEnabled(options), which can differ when options override the configured flag.
        log.debug("[DWSQLTenantIsolationFilter.doFilter] TenantEnabled:" + tenantEnabled +",before sql command:"+sqlcommand);
        
        if(isEnabled(options))
        {
			// 租戶column有值的狀態
			DaoRequestContextProvider requestContextProvider = (DaoRequestContextProvider) SpringContextUtils.getBean(DaoRequestContextProvider.BEAN_NAME);
			Map<String, Object> profile = requestContextProvider.getProfile();
			
        	if(Objects.nonNull(profile) && profile.containsKey(IAM_TENANTSIDKEY)) {
                // The profile value must be a Long, or this cast throws ClassCastException.
                Long tenantSid = (Long) profile.get(IAM_TENANTSIDKEY);
                // 檢查sqlcommand檢查是否在xml mark了要加上租戶的sql tag
				if (sqlcommand.contains(sqlTenantTag) || sqlcommand.contains(sqlTenantNameTag)
						|| sqlcommand.contains(sqlTenantValueTag)) {

					// Ignore tags are stripped before the tenant tags are expanded, so a statement
					// may carry both kinds and still end up with only the tenant condition.
					sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlIgnoreTenantTag), _matchQuoteEmpty);
					sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlIgnoreTenantNameTag), _matchQuoteEmpty);
					sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlIgnoreTenantValueTag), _matchQuoteEmpty);

					// With tenant column "tid" and sid 42, the three tags expand to " and tid= 42
					// ", ", tid" and ", 42 " respectively: a WHERE filter, an INSERT column and
					// its value. The sid is written into the SQL text, and the parameter list is
					// left unchanged.
					if (sqlcommand.contains(sqlTenantTag))
						sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlTenantTag), Matcher.quoteReplacement(" and " + tenantColumnName + "= " + tenantSid + " ")); // and tenantid= 898989

					if (sqlcommand.contains(sqlTenantNameTag))
						sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlTenantNameTag), Matcher.quoteReplacement(", " + tenantColumnName)); // , tenantid

					if (sqlcommand.contains(sqlTenantValueTag))
						sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlTenantValueTag), Matcher.quoteReplacement(", " + tenantSid + " ")); // , 898989
					
					queryInfo.setSqlAndParameters(sqlcommand, parameters);
					log.debug("[DWSQLTenantIsolationFilter.doFilter] after sql command:"+sqlcommand);
					// Returning here skips the non-tenant cleanup below, which is why the ignore
					// tags were already removed above.
					return;

				} else {

					// Enabled, with a tenant id present, but no tenant tag in the statement: the
					// statement is rejected with code "13014" instead of running without
					// isolation.
					throw new DWDataException("13014", String.format("[DWSQLTenantIsolationFilter.doFilter] related tenant tag(%s/%s/%s) is missing in sqlcommand.", sqlTenantTag, sqlTenantNameTag, sqlTenantValueTag));
				}
        	}else {
        		
                // With no tenant id in the profile, only statements marked with the ignore tag may
                // run; any other statement fails with "13013".
                if (!sqlcommand.contains(sqlIgnoreTenantTag)) {
                	// 租戶column沒有值的狀態要判斷他在xml sql是否有所有租戶也可以的標籤
                    throw new DWDataException("13013", String.format("[DWSQLTenantIsolationFilter.doFilter] %s is missing in profile.", tenantColumnName));
                }
        	}
        }
        
        // 不處理租戶
		sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlIgnoreTenantTag), _matchQuoteEmpty);
		// Reached when the filter is disabled, or when it is enabled without a tenant id and the
		// ignore tag is present. All six tags are replaced by spaces so that none reaches the
		// database.
		sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlIgnoreTenantNameTag), _matchQuoteEmpty);
		sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlIgnoreTenantValueTag), _matchQuoteEmpty);
		
		// 處理掉xml sql mark須加租戶的標籤
		sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlTenantTag), _matchQuoteEmpty);
		sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlTenantNameTag), _matchQuoteEmpty);
		sqlcommand = sqlcommand.replaceAll(Pattern.quote(sqlTenantValueTag), _matchQuoteEmpty);
		queryInfo.setSqlAndParameters(sqlcommand, parameters);
		log.debug("[DWSQLTenantIsolationFilter.doFilter][non-tenant] after sql command:"+sqlcommand);
    }

    
    
    /**
     * 判斷表格是否不需判斷租戶隔離
     * @param tableName 表格名稱
     * @param options 選項
     * @return 是否不需判斷租戶隔離
     */
    private boolean isTenantDisabled(String tableName, IDWSQLOptions options) {
        // Null options or a null table name count as "not disabled", so isolation still applies.
        if (options == null || tableName == null) {
            return false;
        } 
        
        List<String> disabledTenantTables = options.get(DWSQLOptionsBuilder.OPTION_TENANT_DISABLED_TABLE_NAMES, Collections.emptyList());
        
        // Table names are matched case-insensitively. For example, "ORDERS" in the disabled list
        // also exempts "orders".
        return disabledTenantTables.stream().anyMatch(tableName::equalsIgnoreCase);
    }
    
    
    
    @Override
    public void doFilter(DWDataRow dataRow, IDWSQLOptions options) {
        
    	if(!isEnabled(options)) {
    		return;
    	}
    	
        DaoRequestContextProvider requestContextProvider = (DaoRequestContextProvider) SpringContextUtils.getBean(DaoRequestContextProvider.BEAN_NAME);
		Map<String, Object> profile = requestContextProvider.getProfile();
		
		DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
    	String IAM_TENANTSID = configProvider.getIAMTenantSidKey();
    	String tenantColumnName = configProvider.getTenantColumnName();
		
    	// 條件式新增租戶設置
        if(dataRow.getCondition() instanceof DWBatchCondition) {
        	
        	// For a batch condition, a copy of the original condition becomes a child of a new
        	// wrapper, and the tenant equality is added beside it on the wrapper. The row then
        	// carries the wrapper in place of its original condition.
        	DWQueryCondition wrapperCondition = new DWQueryCondition();
        	DWQueryCondition copyCondition = copyCondition(dataRow.getCondition()); // 原本的
        	
        	wrapperCondition.addCondition(copyCondition);
        	
        	//租戶隔離資訊
            if (profile.containsKey(IAM_TENANTSID))
            {
            	wrapperCondition.addEqualInfo(tenantColumnName, new DWTenantsidValueGenerator().generate(dataRow));
            }
            else
            {
                throw new DWDataException("13012", String.format("[DWDAO]DWSQLTenantIsolationFilter.doFilter: %s is missing in profile",IAM_TENANTSID));
            }
        	
        	dataRow.setCondition(wrapperCondition);
        }
        
        //租戶隔離資訊
        if (!dataRow.getData().containsKey(tenantColumnName))
        {
        	// A tenant value the caller already put in the row is kept; only a missing column is
        	// filled in, and then only if the profile carries the tenant key.
        	if( !profile.containsKey(IAM_TENANTSID))
        	{
        		throw new DWDataException("13012", String.format("[DWDAO]DWSQLTenantIsolationFilter.doFilter: %s is missing in profile",IAM_TENANTSID));
        	}
        	
            Long tenantSid = (Long) new DWTenantsidValueGenerator().generate(dataRow);
            dataRow.set(tenantColumnName, tenantSid);
        }
    }
    
    @Override
    public void doFilterOthers(Object otherObject, IDWSQLOptions options) {
    	
    	if(!isEnabled(options)) {
    		return;
    	}
    	
    	Join join = null;
    	Table joinTable = null;
    	
		// Only Join objects are handled; any other object passed here is ignored.
		if(otherObject instanceof Join ) {
			
			join = (Join)otherObject;
			// joinTable stays null when the right side of the join is not a plain table, for
			// example a subquery; the disabled-table check is then skipped.
			if (join.getRightItem() instanceof Table) {
				joinTable =  (Table)join.getRightItem();;
			} 
			
			// join的表格被設定為不需租戶隔離時略過
			if(Objects.nonNull(joinTable) && isTenantDisabled(joinTable.getName(), options)) {
				return;
			}
			   
			DaoRequestContextProvider requestContextProvider = (DaoRequestContextProvider) SpringContextUtils.getBean(DaoRequestContextProvider.BEAN_NAME);
			Map<String, Object> profile = requestContextProvider.getProfile();
			
			DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
	    	String IAM_TENANTSID = configProvider.getIAMTenantSidKey();
			String tenantColumnName = configProvider.getTenantColumnName();
			if (!profile.containsKey(IAM_TENANTSID)) {
				throw new DWDataException("13013", String.format("[DWDAO]DWSQLTenantIsolationFilter.doFilterOthers: %s is missing in profile", IAM_TENANTSID));
			}
	        Object tenantSidValue = profile.get(IAM_TENANTSID);  
			
	        // 取代join的條件式，目的為補上該join表格的租戶條件式
	        Column tenantSidColumn = new Column(joinTable, tenantColumnName);
	        EqualsTo tenantColumnExpression = new EqualsTo();
	        tenantColumnExpression.setLeftExpression(tenantSidColumn);
	        // The profile value is turned into a LongValue through its string form, so it must
	        // read as a whole number. For example, 42 gives the condition "joinTable.tid = 42".
	        tenantColumnExpression.setRightExpression(new LongValue(tenantSidValue.toString()));
	        // The existing ON expression is ANDed with "joinTable.tenantColumn = sid", and the
	        // combined expression replaces the whole ON list; a join without one takes the tenant
	        // condition alone.
	        Expression expressionWithTenantsidCondition = join.getOnExpressions().isEmpty() ? tenantColumnExpression
	        		: new AndExpression(join.getOnExpression(),tenantColumnExpression);

	        List<Expression> newOnList = new ArrayList<Expression>();
	        newOnList.add(expressionWithTenantsidCondition);
	        
	        // The joined list replaces the join's ON expressions with a single combined
	        // expression.
	        join.setOnExpressions(newOnList);
	        return;
		}
    }

    @Override
    public void doFilter(DWQueryInfo queryInfo, final IDWSQLOptions options) {
    
    	if(!isEnabled(options)) {
    		return;
    	}
    	
    	// Queries built with an explicit from-info are skipped, so no tenant condition is added to
    	// them here.
    	if (Objects.nonNull(queryInfo.getFromInfo())) {
            return;
        }
    	
        if (isTenantDisabled(queryInfo.getTableName(), options)) {
            return;
        }
        
        DWQueryCondition fixedCondition = queryInfo.getFixedCondition();
        boolean isExistTenantCondition = false;
        
    	DaoRequestContextProvider requestContextProvider = (DaoRequestContextProvider) SpringContextUtils.getBean(DaoRequestContextProvider.BEAN_NAME);
		Map<String, Object> profile = requestContextProvider.getProfile();
		
		DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
    	String IAM_TENANTSID = configProvider.getIAMTenantSidKey();
		String tenantColumnName = configProvider.getTenantColumnName();
		
		// 租戶機制屬性存在
        if (profile.containsKey(IAM_TENANTSID)) {
       
            String tableName = queryInfo.getTableName();
            // The column is qualified with the query's table name when there is one. For example,
            // table "orders" and column "tid" give "orders.tid".
            String tenantFullColumnName = tenantColumnName;
            if (StringUtils.isNotBlank(tableName)) {
                tenantFullColumnName = tableName + "." + tenantColumnName;
            }
            
            // 確認租戶條件式是否存在
            if (fixedCondition != null && fixedCondition.size() > 0) {

                // Only top-level DWQueryField items are checked, by exact name. A condition nested
                // in a sub-condition, or one written as plain "tid" when the qualified name is
                // "orders.tid", is not recognised, and a second equality is added.
                for (DWQueryElement element : fixedCondition.getItems()) {

                    if (element instanceof DWQueryField) {
                        DWQueryField field = (DWQueryField) element;

                        if (field.getName().equals(tenantFullColumnName)) {
                            isExistTenantCondition = true;
                        }
                    }
                }
            }
            
            // 租戶把條件補起來
            if (!isExistTenantCondition) {
                // The tenant value is taken straight from the profile and added to the fixed
                // condition, so every query built from this queryInfo is limited to the current
                // tenant.
                fixedCondition.addEqualInfo(tenantFullColumnName, profile.get(IAM_TENANTSID));
            }
        } else {
        	
			throw new DWDataException("13013", String.format("[DWDAO]DWSQLTenantIsolationFilter.doFilter: %s is missing in profile", IAM_TENANTSID));
		}                
    }
    
    
    /**
     * Rebuilds the condition with the same join operator. Nested conditions are copied
     * recursively, and fields are rebuilt from their name, operator and values. Exists and
     * not-exists items pass their original subquery info objects along, and elements of any other
     * type are not carried over. A null input returns null.
     */
    private DWQueryCondition copyCondition(DWQueryCondition queryCondition){
    	
    	if(Objects.isNull(queryCondition)) {
    		return null;
    	}
    	
    	DWQueryCondition copiedCondition = new DWQueryCondition(queryCondition.getJoinOperator());
    	
    	for(DWQueryElement queryElement :queryCondition.getItems()) {
    		
    		if(queryElement instanceof DWQueryCondition) {
    			copiedCondition.addCondition(this.copyCondition((DWQueryCondition) queryElement));
    			
    		}else if(queryElement instanceof DWQueryField) {
    			copiedCondition.addFieldInfo( ((DWQueryField)queryElement).getName(), ((DWQueryField)queryElement).getOperator(), ((DWQueryField)queryElement).getValues());
    		}else if(queryElement instanceof DWQueryNotExists) {
    			copiedCondition.addNotExists( ((DWQueryNotExists)queryElement).getSubQueryInfo());
    		}else if(queryElement instanceof DWQueryExists) {
    			copiedCondition.addExists( ((DWQueryExists)queryElement).getSubQueryInfo());
    			
    		}
    		
    	}
    	
    	return copiedCondition;
    		   
		
    }
	
}
