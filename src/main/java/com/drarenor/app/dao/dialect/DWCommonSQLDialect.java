/*
 * Builds parameterized SQL text and a matching ordered parameter list, returned as DWSqlInfo, from
 * two kinds of input: query descriptions and changed data rows. For a query, parse(option,
 * queryInfo, sql) builds SELECT ... FROM, then adds the merged WHERE conditions and GROUP
 * BY/HAVING, then lets attachJoin rewrite the statement through jsqlparser to add joins. It then
 * splices the join parameters into place and appends unions and ORDER BY; the paged and count
 * variants wrap that result. Row changes in a DWDataSet dispatch on row state to insert, update
 * and delete builders driven by DWRdbmsMetadata, and a comparator reorders the resulting
 * statements by operation priority and table relationship weight. Throughout, the order of values
 * in each parameter list must follow the order of "?" in the text, and the Spring filter chain
 * runs on queries, rows, raw SQL and joins before they are rendered.
 */
package com.drarenor.app.dao.dialect;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.drarenor.app.dao.DWDataRowSqlInfo;
import com.drarenor.app.dao.DWDataSetSqlInfo;
import com.drarenor.app.dao.DWOn;
import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWOnCondition;
import com.drarenor.app.dao.DWOnFromTableCondition;
import com.drarenor.app.dao.DWOnJoinTableCondition;
import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPlainTextConditionValue;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryElement;
import com.drarenor.app.dao.DWQueryExists;
import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryGroupBy;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoin;
import com.drarenor.app.dao.DWQueryJoinOnColumn;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryNotExists;
import com.drarenor.app.dao.DWQueryOrderby;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.DWSubQueryInfo;
import com.drarenor.app.dao.DWSubQueryJoin;
import com.drarenor.app.dao.DWUnionInfo;
import com.drarenor.app.dao.basic.DWDataSetOperationOptionBuilder;
import com.drarenor.app.dao.filter.DWSQLFilterChain;
import com.drarenor.app.data.DWAutoIncrementOption;
import com.drarenor.app.data.DWDataOptimisticLockingInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowCollection;
import com.drarenor.app.data.DWDataRowCondition;
import com.drarenor.app.data.DWDataRowState;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetInsertOption;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.data.exceptions.ExecuteException;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.DWValueAttribute;
import com.drarenor.app.metadata.rdbms.DWRdbmsAttributes;
import com.drarenor.app.metadata.rdbms.DWRdbmsField;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;
import com.drarenor.app.metadata.rdbms.DWRdbmsRelationshipAttribute;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

/**
 * Subclasses supply the database-specific pieces: the paging clause and the SQL used for field
 * names carrying the custom-field prefix.
 */
public abstract class DWCommonSQLDialect implements DWSQLDialect {
	private static Log log = LogFactory.getLog(DWCommonSQLDialect.class);

	/**
	 * Field names starting with this prefix are not emitted as is in EQUAL, LIKE-family and
	 * comparison conditions, IN conditions or ORDER BY; the subclass's custFieldSql methods supply
	 * their SQL instead. NotEquals and BETWEEN do not check the prefix.
	 */
	private static String custFieldPrefix = "cust_field$." ;

	/**
	 * 选项键:parse时是否忽略ORDER BY (用于parseCount).
	 */
	private static final String OPTION_IGNORE_ORDER_BY = "optionIgnoreOrderBy" ;

	/**
	 * 附加Limit等SQL资讯.
	 * <br>
	 * <b>注意:</b><br>
	 * &nbsp;为保障sql执行安全,
	 * 请特别注意此方法中对于parameters中的参数必须通过特殊处理,转换为安全的SQL值内容!<br>
	 * <br>
	 *
	 * @param statement SQL执行语句
	 * @param parameters SQL执行语句中对应参数列表
	 * @param pageSize 分页大小
	 * @param pageNumber 分页页码
	 */
	protected abstract void attachPageSQLInfo(StringBuilder statement, List<Object> parameters, int pageSize, int pageNumber);
	
	/**
	 * Assigned once in the constructor and shared by every parse call on this instance; it runs
	 * before queries, rows and raw SQL are rendered and on each built join.
	 */
	protected DWSQLFilterChain dwsqlFilterChain;
	
	
	/**
	 * Looks the chain up by bean name, so a dialect can only be constructed once the Spring
	 * context behind SpringContextUtils is available.
	 */
	public DWCommonSQLDialect(){
		// 取得SQL过滤器链
		dwsqlFilterChain = (DWSQLFilterChain) SpringContextUtils.getBean("dw-sqlFilterChain");
	}

	
	/**
	 * Sets both tenant flags from the one DaoConfigProvider switch; the parse overloads in this
	 * class build their default options through DWDataSetOperationOptionBuilder instead.
	 */
	@Deprecated
	public static DWDataSetOperationOption createDefaultOption(){
		DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
		boolean tenantEnabled = configProvider.isTenantenabled() ;
		DWDataSetOperationOption defaultOption = new DWDataSetOperationOption() ;
		defaultOption.setTenantEnabled(tenantEnabled);
		defaultOption.setRelatedTableTenantEnabled(tenantEnabled);
		return defaultOption ;
	}

	/**
	 * Each option-less overload creates a fresh default option per call, so no option state
	 * carries over between calls.
	 */
	@Override
	public DWSqlInfo parseCount(DWPagableQueryInfo queryInfo) {
		DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
		return this.parseCount(option, queryInfo, null) ;
	}

	public DWSqlInfo parseCount(DWPagableQueryInfo queryInfo, DWDataSetOperationOption option){
		return this.parseCount(option, queryInfo, null) ;
	}


	public DWSqlInfo parseCount(DWPagableQueryInfo queryInfo, String sql) {
		DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
		return this.parseCount(option, queryInfo, sql) ;
	}

	public DWSqlInfo parseCount(DWPagableQueryInfo queryInfo, String sql, DWDataSetOperationOption option){
		return this.parseCount(option, queryInfo, sql) ;
	}

	/**
	 * Wraps the full query in a derived table and counts its rows. Example: an inner query of
	 * "SELECT a FROM t WHERE (x = ?)" gives "SELECT COUNT(1) FROM (SELECT a FROM t WHERE (x = ?))
	 * AS DWSQLDialect_Count" with the same parameters.
	 */
	@Override
	public DWSqlInfo parseCount(DWDataSetOperationOption option, DWPagableQueryInfo pagableQueryInfo, String sql) {
		// The flag lives on the shared option, so every nested parse made during this call, such
		// as unions, also skips ORDER BY; afterwards it is set to false, not back to any earlier
		// value.
		option.set(DWCommonSQLDialect.OPTION_IGNORE_ORDER_BY, true) ;
		// Casting to DWQueryInfo selects the non-paged overload, so no page clause is attached
		// inside the count.
		DWSqlInfo sqlInfo = this.parse(option, (DWQueryInfo) pagableQueryInfo, sql) ;
		option.set(DWCommonSQLDialect.OPTION_IGNORE_ORDER_BY, false) ;
		StringBuilder sb = new StringBuilder() ;
		sb.append("SELECT COUNT(1) FROM (")
				.append(sqlInfo.getSql())
				.append(") AS DWSQLDialect_Count") ;

		// Wrapping adds no placeholders, so the inner parameter list is reused unchanged.
		sqlInfo.setSqlAndParameters(sb.toString(), sqlInfo.getParametersAsList());
		return sqlInfo;
	}
	
	/**
	 * Builds the explicit select list. The LinkedHashSet keeps first-seen order and drops exact,
	 * case-sensitive duplicates. Subquery entries are rendered inline and contribute their
	 * parameters in select-list order, and entries that are neither strings nor query objects are
	 * skipped. Example: fields [a, b] with version column "ver" and checkVersion true give
	 * "a,b,ver".
	 */
	private DWSqlInfo parseFieldSql(DWDataSetOperationOption option, DWQueryInfo queryInfo, boolean checkVersion){
		List<Object> parameters = new ArrayList<Object>() ;
		Set<String> selectFields = new LinkedHashSet<>();
		for(Object field : queryInfo.getSelectObjects()){
			if(field instanceof String){
				selectFields.add((String)field);
			} else {
				if(field instanceof DWQueryInfo){
					DWSqlInfo subQueryInfo = parseSubQuery(option, (DWSubQueryInfo)field);
					selectFields.add(subQueryInfo.getSql());
					parameters.addAll(subQueryInfo.getParametersAsList());
				}
			}
		}
		if(checkVersion){
			DWRdbmsMetadata metadata = DWMetadataContainer.get(queryInfo.getTableName(),DWRdbmsMetadata.class);
			String versionField = metadata.getVersionControl() ;
			// With no version column in the metadata, exist is forced to true so nothing is
			// appended; otherwise the match ignores case, so "VER" already counts as selecting
			// "ver".
			boolean exist = versionField == null ? true : selectFields.stream().anyMatch(field -> versionField.equalsIgnoreCase(field));
			if(!exist){
				selectFields.add(versionField);
			}
		}
		return new DWSqlInfo(String.join(",", selectFields),parameters) ;
	}

	/**
	 * Picks one of three select-list forms: every metadata field when select-all is set, the
	 * explicit select objects otherwise, or " * " when there are none.
	 */
	private DWSqlInfo parseSelectFieldsSql(DWDataSetOperationOption option, DWQueryInfo queryInfo){
		StringBuilder sb = new StringBuilder();
		List<Object> parameters = new ArrayList<Object>() ;

		boolean autoSelectVersion = option.isSelectVersionFieldEnabled();
		// A DISTINCT query gets no automatic version column, because an extra column would change
		// which rows are distinct.
		if(queryInfo.isDistinct()){
			sb.append(" DISTINCT "); //DISTINCT时不自动附加版本栏位
			autoSelectVersion = false;
		}
		if (queryInfo.isSelectAll()) {
			// Keys are bare field names, so an explicit select object with the same first token
			// replaces the metadata field; columns come out in HashMap iteration order, not
			// metadata order.
			Map<Object, String> queryFieldsMap = new HashMap<Object, String>();
			//如果是select全部，取metadata中的全部字段
			DWRdbmsMetadata metadata = DWMetadataContainer.get(queryInfo.getTableName(), DWRdbmsMetadata.class);
			for (DWRdbmsField metadataField : metadata.getFields()) {
				queryFieldsMap.put(metadataField.getName(), metadataField.getName());
			}

			//如果另外有设定selectObjects，则再塞重复的field进map会覆盖原本的field
			String[] aliasArr = {};
			if (queryInfo.getSelectObjects().size() > 0) {
				for (Object queryField : queryInfo.getSelectObjects()) {
					// In select-all mode every select object must be a String. The key is the text
					// before the first space, so "amt total_amt" replaces the plain "amt" entry.
					aliasArr = ((String) queryField).split(" ");
					queryFieldsMap.put(aliasArr[0], (String) queryField);
				}
			}
			for ( Object key : queryFieldsMap.keySet()) {
				sb.append(queryFieldsMap.get(key) + ", ");
			}
			// Removes only the last comma of the trailing ", ", leaving a trailing space in the
			// list.
			sb.deleteCharAt(sb.lastIndexOf(","));
		} else  if(queryInfo.getSelectObjects().size() > 0) {
			DWSqlInfo fieldInfo = this.parseFieldSql(option, queryInfo, autoSelectVersion);
			sb.append(fieldInfo.getSql());
			parameters.addAll(fieldInfo.getParametersAsList());
		} else {
			sb.append(" * ");
		}
		
		return new DWSqlInfo(sb.toString(), parameters) ;
	}


	/**
	 * 组合SQL第一阶段.
	 * 指定字段并接表名.需求时需复写此方法.
	 *
	 * @param option 资料库与资料同步处理使用的操作选项
	 * @param queryInfo 数据查询对象,不能为空
	 */
	protected DWSqlInfo parseSelectSql(DWDataSetOperationOption option, DWQueryInfo queryInfo){
		// Callers of the query parse reach this first when no custom SQL is given, so a null query
		// fails here with DWDataException.
		if(null == queryInfo){
			throw new DWDataException("queryInfo cannot be null");
		}
		StringBuilder sb = new StringBuilder();
		List<Object> parameters = new ArrayList<Object>() ;
		sb.append("SELECT ") ;
		DWSqlInfo selectFieldSqlInfo = parseSelectFieldsSql(option, queryInfo) ;
		sb.append(selectFieldSqlInfo.getSql()) ;
		parameters.addAll(selectFieldSqlInfo.getParametersAsList()) ;

		sb.append(" FROM ") ;
		// The FROM target is either the plain table name or an aliased parenthesized subquery; its
		// parameters follow the select-list parameters, matching their order in the text.
		if(queryInfo.getFromInfo() == null){
			sb.append(queryInfo.getTableName()) ;
		} else {
			DWSqlInfo subQueryInfo = this.parseSubQuery(option, queryInfo.getFromInfo()) ;
			sb.append(subQueryInfo.getSql()) ;
			parameters.addAll(subQueryInfo.getParametersAsList()) ;
		}

		// The fragment ends with a space; text appended later starts from this point.
		sb.append(" ") ;
		return new DWSqlInfo(sb.toString(), parameters) ;
	}

	/**
	 * Runs a full parse of the subquery, including its conditions, joins, unions and ORDER BY,
	 * then wraps it in parentheses and adds the alias when non-empty. Example: "(SELECT id FROM t
	 * WHERE (x = ?)) s". The same DWSqlInfo object is updated and returned.
	 */
	private DWSqlInfo parseSubQuery(DWDataSetOperationOption option, DWSubQueryInfo subQueryInfo) {
		DWSqlInfo sqlInfo = this.parse(option, subQueryInfo, null);
		StringBuilder s = new StringBuilder();
		s.append("(").append(sqlInfo.getSql()).append(")") ;

		String aliasName = subQueryInfo.getAliasName() ;
		if(aliasName != null && aliasName.length() > 0){
			s.append(" ").append(aliasName) ;
		}

		sqlInfo.setSqlAndParameters(s.toString(), sqlInfo.getParametersAsList()) ;
		return sqlInfo ;
	}


	/**
	 * Option-less entry point; uses a fresh default option and no custom SQL.
	 */
	@Override
	public DWSqlInfo parse(DWQueryInfo queryInfo) {
		DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
		return this.parse(option, queryInfo, null) ;
	}

	@Override
	public DWSqlInfo parse(DWQueryInfo queryInfo, String sql) {
		DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
		return this.parse(option, queryInfo, sql) ;
	}

	public DWSqlInfo parse(DWQueryInfo queryInfo, String sql, DWDataSetOperationOption option){
		return this.parse(option, queryInfo, sql) ;
	}


	/**
	 * Main query builder. Its stages run in a fixed order so that the parameter list can be
	 * rebuilt to match placeholder order after attachJoin has inserted join placeholders into the
	 * middle of the text.
	 */
	@Override
	public DWSqlInfo parse(DWDataSetOperationOption option, DWQueryInfo queryInfo, String sql) {

		StringBuilder sqlBuilder = new StringBuilder() ;
		List<Object> parameters = new ArrayList<>() ;

		// Custom SQL replaces the generated SELECT ... FROM part entirely, and then no select-list
		// or FROM-subquery parameters are collected.
		boolean hasUserCustomSQL = sql != null && !sql.isEmpty();
		if (!hasUserCustomSQL) {
			DWSqlInfo selectSqlInfo = this.parseSelectSql(option, queryInfo);
			sql = selectSqlInfo.getSql() ;
			parameters.addAll(selectSqlInfo.getParametersAsList());
		}

		// Kept without WHERE or GROUP BY text, because a subquery join is built by re-parsing this
		// prefix with the join appended.
		String sqlWithNoWhereOrGroupClause = sql;

		sqlBuilder.append(sql) ;


		//基于SQL前处理链进行前处理
		this.dwsqlFilterChain.doFilter(queryInfo, option);

		// General Condition
		queryInfo.getCondition().setTableName(queryInfo.getTableName());
		// Setting the table name on the top condition lets it propagate to nested fields, where
		// NOT IN needs it to find metadata; general and fixed conditions are merged into one
		// clause or give null.
		DWSqlInfo conditionSqlInfo = this.parse(option, queryInfo.getCondition(), queryInfo.getFixedCondition());
		if (conditionSqlInfo != null) {
			// Only custom SQL can already contain a WHERE, detected as " WHERE " in any case; then
			// the conditions are joined with AND. Example: "select * from t where a = 1" becomes
			// "select * from t where a = 1 AND (b = ?)".
			boolean hasWhere = hasUserCustomSQL ? sql.toUpperCase().contains(" WHERE ") : false;
			if(hasWhere){
				sqlBuilder.append(" AND ") ;
			} else {
				sqlBuilder.append(" WHERE ") ;
			}
			sqlBuilder.append(conditionSqlInfo.getSql());
			parameters.addAll(conditionSqlInfo.getParametersAsList());
		}
		
		DWQueryGroupBy groupBy = queryInfo.getGroupBy() ;
		// GROUP BY is written only when the field list is non-empty, and HAVING only when its
		// condition has items, so the HAVING condition object must exist whenever a group-by is
		// given.
		if(groupBy != null && (!CollectionUtils.isEmpty(groupBy.getFields()))){
			List<String> groupFields = groupBy.getFields();
			sqlBuilder.append(" GROUP BY ").append(String.join(",", groupFields.toArray(new String[groupFields.size()]))) ;
			//Having
			if(!CollectionUtils.isEmpty(groupBy.getHavingCondition().getItems())){
				DWSqlInfo havingSqlInfo = this.parse(option,groupBy.getHavingCondition());
				sqlBuilder.append(" HAVING " + havingSqlInfo.getSql());
				parameters.addAll(havingSqlInfo.getParametersAsList());
			}
		}
		String parsedSql = sqlBuilder.toString() ;
		
		LinkedList<Object> joinParameters = new LinkedList<Object>();
		// Join parameters go into their own list because the join placeholders end up between the
		// FROM part and the WHERE part, not at the end.
		parsedSql = this.attachJoin(option, parsedSql, queryInfo,joinParameters,sqlWithNoWhereOrGroupClause);

		//计算第一个JOIN之前的 '?' 个数
		String[] sqlParts = parsedSql.toUpperCase().split(" JOIN ");
		int count  = Long.valueOf(sqlParts[0].chars().filter(ch -> ch == '?').count()).intValue();

		List<Object> newParameters = new ArrayList<Object>();
		// With no placeholders before the join, the join parameters go first. Example: join [j1]
		// and others [p1, p2] give [j1, p1, p2].
		if(count==0){
			//JOIN之前没有 '?'
			for(Object parameter:joinParameters){
				newParameters.add(parameter);
			}
			for(Object parameter:parameters){
				newParameters.add(parameter);
			}
		}else{
			//JOIN之前有 '?'
			for(int i=0;i<parameters.size();i++){
				newParameters.add(parameters.get(i));
				//在JOIN之前的参数之后插入JOIN参数
				if(i+1 == count){
					for(Object parameter:joinParameters){
						newParameters.add(parameter);
					}
				}
			}
		}
		
		// UnionAll
		List<DWUnionInfo> unions = queryInfo.getUnions();
		// Each union member is parsed separately with the same option and appended with its
		// operator text; its parameters follow all earlier ones, just as its text does.
		for ( DWUnionInfo union : unions) {
			DWSqlInfo unionResultInfo = this.parse(option, union.getQueryInfo(), null);
			parsedSql+= " "+union.getOpeartor().getValue()+" "+unionResultInfo.getSql();
			newParameters.addAll(unionResultInfo.getParametersAsList());
		}
		
		// orderby
		boolean isIgnoreOrderBy = option.get(DWCommonSQLDialect.OPTION_IGNORE_ORDER_BY) == null ? false : (boolean) option.get(DWCommonSQLDialect.OPTION_IGNORE_ORDER_BY) ;
		if(!isIgnoreOrderBy && null != queryInfo.getOrderfields() && !queryInfo.getOrderfields().isEmpty()){
			StringBuilder orderbyStringBuilder = new StringBuilder(parsedSql) ;
			orderbyStringBuilder.append(" ORDER BY ") ;
			for(DWQueryOrderby queryOrderbyMap : queryInfo.getOrderfields()){
				String fieldName= queryOrderbyMap.getName();
				// Custom-prefixed sort fields are replaced by the subclass's SQL expression before
				// the direction is added.
				if(fieldName.startsWith(DWCommonSQLDialect.custFieldPrefix)){
					String searchCustFieldKey = custFieldSqlForEqual(fieldName);
					orderbyStringBuilder.append(searchCustFieldKey + " " + queryOrderbyMap.getOrderby()).append(",");
				}else{
					orderbyStringBuilder.append(queryOrderbyMap.getName()).append(" ").append(queryOrderbyMap.getOrderby()).append(",");
				}
			}
			if(queryInfo.getOrderfields().size() > 0){
				// Drops the trailing comma. Example: sort fields a ASC and b DESC give " ORDER BY
				// a ASC,b DESC".
				orderbyStringBuilder.deleteCharAt(orderbyStringBuilder.lastIndexOf(",")) ;
			}
			parsedSql = orderbyStringBuilder.toString();
		}

		return new DWSqlInfo(parsedSql, newParameters) ;
	}

	@Override
	public DWSqlInfo parse(DWPagableQueryInfo pagableQueryInfo) {
		DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
		return this.parse(option, pagableQueryInfo, null) ;
	}

	@Override
	public DWSqlInfo parse(DWPagableQueryInfo pagableQueryInfo, String sql) {
		DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
		return this.parse(option, pagableQueryInfo, sql) ;
	}

	public DWSqlInfo parse(DWPagableQueryInfo pagableQueryInfo, String sql, DWDataSetOperationOption option){
		return this.parse(option, pagableQueryInfo, sql) ;
	}

	/**
	 * Builds the full query, then lets the subclass extend the same builder and parameter list;
	 * the list passed in is the one stored in the result, so any page parameters the subclass adds
	 * are kept.
	 */
	@Override
	public DWSqlInfo parse(DWDataSetOperationOption option, DWPagableQueryInfo pagableQueryInfo, String sql) {

		DWSqlInfo queryInfoSqlInfo = this.parse(option ,(DWQueryInfo)pagableQueryInfo,sql);

		int pageSize = pagableQueryInfo.getPageSize() ;
		int pageNumber = pagableQueryInfo.getPageNumber() ;
		String queryInfoSql = queryInfoSqlInfo.getSql() ;
		List<Object> pagableQuerySqlParameters =queryInfoSqlInfo.getParametersAsList();
		StringBuilder pagableQueryInfoStringBuilder = new StringBuilder(queryInfoSql) ;

		attachPageSQLInfo(pagableQueryInfoStringBuilder,pagableQuerySqlParameters,pageSize,pageNumber);

		return new DWSqlInfo(pagableQueryInfoStringBuilder.toString(), pagableQuerySqlParameters) ;
	}

	
	/**
	 * 进行组合条件的生成.
	 * <p>
	 * <b>注意:</b><br>
	 * &nbsp;为保障sql执行安全,
	 * 请特别注意此方法中对于parameters中的参数必须通过特殊处理,转换为安全的SQL值内容!<br>
	 *
	 * @param option 资料库与资料同步处理使用的操作选项
	 * @param generalCondition 一般用户所设定的查询条件组
	 * @param fixedCondition 由开发人员预先及固定设置的查询条件组
	 * @return 两组条件皆为空时回传null
	 */
	private DWSqlInfo parse(DWDataSetOperationOption option, DWQueryCondition generalCondition,DWQueryCondition fixedCondition ){
		// Returns whichever side is present when only one renders; a null result means neither
		// condition produced SQL.
		DWSqlInfo generalSqlInfo = this.parse(option, generalCondition);
		DWSqlInfo fixedSqlInfo = this.parse(option, fixedCondition);

		if (fixedSqlInfo == null && generalSqlInfo == null) {
			return null;
		}

		if(fixedSqlInfo == null){
			return generalSqlInfo;
		}

		if(generalSqlInfo == null){
			return fixedSqlInfo;
		}

		// Example: general "(a = ?)" and fixed "(b = ?)" give "((a = ?) AND (b = ?))", with
		// general parameters before fixed ones as in the text.
		String mergedSql = String.format("(%s AND %s)", generalSqlInfo.getSql(), fixedSqlInfo.getSql());
		List<Object> parameters = new ArrayList<>();
		parameters.addAll(generalSqlInfo.getParametersAsList());
		parameters.addAll(fixedSqlInfo.getParametersAsList());
		return new DWSqlInfo(mergedSql, parameters);
	}
	
	/**
	 * 进行组合条件的生成.
	 * <br>
	 * <b>注意:</b><br>
	 * &nbsp;为保障sql执行安全,
	 * 请特别注意此方法中对于parameters中的参数必须通过特殊处理,转换为安全的SQL值内容!<br>
	 *
	 * @param condition 查询条件
	 */
	@Override
	public DWSqlInfo parse(DWQueryCondition condition) {
		DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
		return this.parse(option, condition) ;
	}

	@Override
	public DWSqlInfo parse(DWQueryCondition condition, DWDataSetOperationOption option) {
		return this.parse(option, condition) ;
	}
	
	@Override
	public DWSqlInfo parse(DWDataSetOperationOption option, DWQueryCondition condition) {
		// Null or empty conditions give null, so callers can skip the WHERE or AND keyword
		// entirely.
		if(condition == null || condition.size() == 0){
			//将condition为空回传为null，避免带回statement = "()"形式
			return null ;
		}

		StringBuilder sqlBuilder = new StringBuilder() ;
		List<Object> parameters = new ArrayList<Object>() ;
		boolean hasOtherElementSQL = false ;
		sqlBuilder.append( "(") ;

		DWSqlInfo innerSqlInfo ;
		// Items that are null, or nested groups that render nothing, are skipped without leaving a
		// stray operator, because the join operator is only written before the second and later
		// rendered items. Example: items [a = 1, empty group, b = 2] with OR give "(a = ? OR b =
		// ?)".
		for(DWQueryElement element : condition.getItems()){
			if(element == null){//做防呆处理
				continue;
			}

			//如果为DWQueryCondition要先设定TableName
			if(element instanceof DWQueryCondition){
				((DWQueryCondition) element).setTableName(condition.getTableName());
				innerSqlInfo = this.parse(option, (DWQueryCondition)element);
			} else if(element instanceof DWQueryField){
				((DWQueryField) element).setTableName(condition.getTableName());
				innerSqlInfo = this.parse(option, (DWQueryField)element) ;
			} else if(element instanceof DWQueryExists) {
				innerSqlInfo = this.parse(option, (DWQueryExists)element);
			} else{
				// Only nested conditions, fields and EXISTS items are accepted; any other element
				// type throws.
				throw new NotImplementedException("DWQueryConditionElement->" + element.getClass().getSimpleName() + " not support yet!");
			}
			if(innerSqlInfo != null) {

				if (hasOtherElementSQL) {
					sqlBuilder.append(" ").append(condition.getJoinOperator()).append(" ");
				}
				sqlBuilder.append(innerSqlInfo.getSql());
				parameters.addAll(innerSqlInfo.getParametersAsList());
				hasOtherElementSQL = true;
			}
		}
		sqlBuilder.append( ")") ;

		return new DWSqlInfo(sqlBuilder.toString(), parameters) ;
	}
	
	/**
	 * Writes a condition value in one of three forms: a subquery inlined with its parameters,
	 * plain text written verbatim with no parameter, or a single "?" bound to the value. A null
	 * value also becomes "?" bound to null.
	 */
	private void appendConditionValue(DWDataSetOperationOption option, StringBuilder sqlBuilder, List<Object> sqlParameters, Object conditionValue) {
		if ((conditionValue != null) && (conditionValue instanceof DWSubQueryInfo)) {
			DWSqlInfo sqlInfo = this.parseSubQuery(option, (DWSubQueryInfo) conditionValue) ;
			sqlBuilder.append(sqlInfo.getSql()) ;
			sqlParameters.addAll(sqlInfo.getParametersAsList()) ;
		} else if ((conditionValue != null) && (conditionValue instanceof DWPlainTextConditionValue)) {
			sqlBuilder.append(((DWPlainTextConditionValue)conditionValue).getPlainText()) ;
		} else {
			sqlBuilder.append("?") ;
			sqlParameters.add(conditionValue);
		}		
	}

	@Override
	public DWSqlInfo parse(DWQueryExists existsInfo) {
		DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
		return this.parse(option, existsInfo) ;
	}

	@Override
	public DWSqlInfo parse(DWQueryExists existsInfo, DWDataSetOperationOption option){
		return this.parse(option, existsInfo) ;
	}

	/**
	 * Produces "EXISTS" or "NOT EXISTS" followed by the parenthesized subquery and its alias if
	 * set; the subquery's DWSqlInfo is reused with the longer text.
	 */
	@Override
	public DWSqlInfo parse(DWDataSetOperationOption option, DWQueryExists existsInfo) {
		StringBuilder sqlBuilder = new StringBuilder() ;
		if (existsInfo instanceof DWQueryNotExists) {
			sqlBuilder.append("NOT EXISTS ") ;
		} else {
			sqlBuilder.append("EXISTS ") ;
		}
		
		DWSubQueryInfo subQueryInfo = existsInfo.getSubQueryInfo() ;
		DWSqlInfo sqlInfo = this.parseSubQuery(option, subQueryInfo);
		sqlBuilder.append(sqlInfo.getSql()) ;
		
		return sqlInfo.setSqlAndParameters(sqlBuilder.toString(), sqlInfo.getParametersAsList());
	}

	/**
	 * 将一组字段以AND 列方式进行PREPARE STATEMENT的语句绑定
	 */
	@Override
	public DWSqlInfo parse(DWQueryField fieldInfo) {
		DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
		return this.parse(option, fieldInfo) ;
	}

	@Override
	public DWSqlInfo parse(DWQueryField fieldInfo, DWDataSetOperationOption option){
		return this.parse(option, fieldInfo) ;
	}

	@Override
	public DWSqlInfo parse(DWDataSetOperationOption option, DWQueryField fieldInfo) {
		StringBuilder sqlBuilder = new StringBuilder() ;
 		List<Object> parameters = new ArrayList<>() ;
		// Each branch writes field text, then the operator, then the value placeholders, adding
		// parameters in the same order as the text.
		switch(fieldInfo.getOperator()) {
			case EQUAL:
			case Equals:
				String fieldName = fieldInfo.getName();
				// A null first value gives "name is null" with no parameter; otherwise "name = ?"
				// or an inlined subquery or plain-text value.
				if(fieldName.startsWith(DWCommonSQLDialect.custFieldPrefix)) {
					String searchCustFieldKey = custFieldSqlForEqual(fieldName);
					sqlBuilder.append(searchCustFieldKey);
				}else{
					sqlBuilder.append(fieldName) ;
				}
				Object value = fieldInfo.getFirstValue() ;
				if(value == null){
					sqlBuilder.append(" is null");
				} else{
					sqlBuilder.append(" = ") ;
					appendConditionValue(option, sqlBuilder, parameters, value);
				}
				break ;
			// A null value gives "is not null" with no parameter; the field name is always written
			// verbatim here.
			case NotEquals:
				sqlBuilder.append(fieldInfo.getName()) ;
				Object value2 = fieldInfo.getFirstValue() ;
				if(value2 == null){
					sqlBuilder.append(" is not null");
				} else{
					sqlBuilder.append(" <> ") ;
					appendConditionValue(option, sqlBuilder, parameters, value2);
				}
				break ;
			case LIKE:
			case Like:
			case NotLike:
			case REGEXP:
			case GreaterThan:
			case GreaterThanOrEqualTo:
			case LessThan:
			case LessThanOrEqualTo:
				String fieldNameForCust1 = fieldInfo.getName() ;
				if(fieldNameForCust1.startsWith(DWCommonSQLDialect.custFieldPrefix)) {
					String searchCustFieldKey = custFieldSqlForEqual(fieldNameForCust1);
					sqlBuilder.append(searchCustFieldKey);
				}else{
					sqlBuilder.append(fieldInfo.getName());
				}
				// The operator text is the enum's own value upper-cased. Only the first value is
				// used, and a null value still binds a "?" to null.
				String sqlOperator = fieldInfo.getOperator().getValue().toUpperCase() ;
				sqlBuilder.append(" ").append(sqlOperator).append(" ") ;
				appendConditionValue(option, sqlBuilder, parameters, fieldInfo.getFirstValue());
				break ;
			case BETWEEN:
			case Between:
				sqlBuilder.append(fieldInfo.getName()) ;
				sqlBuilder.append(" BETWEEN ") ;
				// At least two values are required; only the first two are used, joined as "x
				// BETWEEN ? AND ?".
				if (fieldInfo.getValues().length < 2) {
					throw new IllegalArgumentException("Operator [BETWEEEN] values size is less than 2.") ;
				}
				appendConditionValue(option, sqlBuilder, parameters, fieldInfo.getValues()[0]); 
				sqlBuilder.append(" AND ") ;
				appendConditionValue(option, sqlBuilder, parameters, fieldInfo.getValues()[1]); 
				break ;
			case IN:
			case In:
				String fieldNameForCust2 = fieldInfo.getName() ;
				// For custom-prefixed fields the subclass writes the whole predicate and every
				// value is bound after it, so the returned text needs one placeholder per value,
				// in order.
				if(fieldNameForCust2.startsWith(DWCommonSQLDialect.custFieldPrefix)){
					String searchInValues = custFieldSqlForIn(fieldNameForCust2, fieldInfo.getValues());
					sqlBuilder.append(searchInValues);
					parameters.addAll(Arrays.asList(fieldInfo.getValues())) ;

				} else {
					if (fieldInfo.getValues().length < 1) {
						throw new IllegalArgumentException("Operator IN expected at least one value.");
					}
					sqlBuilder.append(fieldInfo.getName());
					sqlBuilder.append(" IN (");
					// A subquery as the first value is used alone, giving "x IN ((SELECT ...))".
					// Otherwise one placeholder is written per value, so three values give "x IN
					// (?, ?, ?)".
					if ((fieldInfo.getValues()[0] != null) && (fieldInfo.getValues()[0] instanceof DWSubQueryInfo)) {
						appendConditionValue(option, sqlBuilder, parameters, fieldInfo.getValues()[0]);
					} else {
						sqlBuilder.append(String.join(", ", Collections.nCopies(fieldInfo.getValues().length, "?")));
						parameters.addAll(Arrays.asList(fieldInfo.getValues()));
					}
					sqlBuilder.append(")");
				}
				break ;
			// Renders NOT IN as a correlated NOT EXISTS over the same table aliased tb2, matched
			// on every primary key. Example: table t with key id, field s and values [1, 2] gives
			// roughly "NOT EXISTS ( SELECT s FROM t AS tb2 WHERE t.id = tb2.id AND ( tb2.s = ? OR
			// tb2.s = ? ))". The field's table name must be set and have metadata.
			case NOTIN:
			case NotIn:
				//方案：使用NOT EXISTS
				DWRdbmsMetadata metadata = DWMetadataContainer.get(fieldInfo.getTableName(), DWRdbmsMetadata.class);
				Collection<String> pkList = metadata.getPrimaryKeys();
				//NOT EXISTS
				sqlBuilder.append(" NOT EXISTS ( ") ;
				//SELECT 栏位 FROM 表 AS tb2
				sqlBuilder.append(" SELECT ") ;
				sqlBuilder.append(fieldInfo.getName());
				sqlBuilder.append(" FROM ");
				sqlBuilder.append(fieldInfo.getTableName());
				sqlBuilder.append(" AS tb2 WHERE ");
				//表.PK = tb2.PK AND
				for (String pk: pkList) {
					sqlBuilder.append(fieldInfo.getTableName());
					sqlBuilder.append(".");
					sqlBuilder.append(pk);
					sqlBuilder.append(" = tb2.");
					sqlBuilder.append(pk);
					sqlBuilder.append(" AND ");
				}
	
				//( tb2.栏位 = ? OR tb2.栏位 = ? )
				sqlBuilder.append(" ( ");
				for(Object val : fieldInfo.getValues()) {
					sqlBuilder.append(" tb2.");
					sqlBuilder.append(fieldInfo.getName());
					sqlBuilder.append(" = ? ");
					parameters.add(val);
					sqlBuilder.append(" OR");
				}
				// Removes the final " OR" (three characters) left by the value loop.
				sqlBuilder.delete(sqlBuilder.length()-3, sqlBuilder.length());
				sqlBuilder.append(" )) ") ;
				break ;
			// Any other operator throws NotImplementedException.
			default:
				throw new NotImplementedException(String.format("%s operator not support yet!", fieldInfo.getOperator().toString())) ;

		}
		
		return new DWSqlInfo(sqlBuilder.toString(), parameters) ;
	}

	@Override
	public DWDataSetSqlInfo parse(DWDataSet dataset, DWDataSetOperationOption option) {
		return this.parse(option, dataset);
	}


	/**
	 * Walks each table's current rows, then its removed rows. Within a table, separate counters
	 * give create rows, update rows and removed rows their own 0-based indexes. Rows that produce
	 * no SQL, such as unchanged rows or updates with nothing to set, are skipped and do not
	 * advance a counter.
	 */
	@Override
	public DWDataSetSqlInfo parse(DWDataSetOperationOption option, DWDataSet dataset) {

		DWDataSetSqlInfo datasetSqlInfo = new DWDataSetSqlInfo(dataset, option) ;
		for(DWDataTable dataTable : dataset.getTables()){
			int index = 0 ;
			int deleteIndex = 0 ;
			int updateIndex = 0 ;
			int createIndex = 0 ;

			DWRdbmsMetadata metadata = DWMetadataContainer.get(dataTable.getName(), DWRdbmsMetadata.class);

			// One parse info per table, sized by its current row count and marked batch or not
			// from the table's statement option, is shared by all of that table's rows, removed
			// rows included.
			DWSQLParseInfo parseInfo = new DWSQLParseInfo(dataTable.getRows().size()) ;
			parseInfo.setBatchMode(option.getTableStatementOption().isBatchMode(dataTable.getName())) ;
			for(DWDataRow row : dataTable.getRows()){
				DWDataRowSqlInfo rowSqlInfo = this.parse(option, row, metadata, parseInfo);
				if(rowSqlInfo != null){
					if(row.getState().equals(DWDataRowState.CREATE_OPERATION)){
						index = createIndex ++ ;
					} else if(row.getState().equals(DWDataRowState.UPDATE_OPERATION)){
						index = updateIndex ++ ;
					}

					rowSqlInfo.setRowIndex(index) ;
					datasetSqlInfo.add(rowSqlInfo);
				}
			}
			
			Iterator<DWDataRow> removedRows = dataTable.getRows().getIteratorOfRemovedRows() ;
			while(removedRows.hasNext()){
				DWDataRowSqlInfo rowSqlInfo = this.parse(option, removedRows.next(), metadata, parseInfo);
				if(rowSqlInfo != null){
					rowSqlInfo.setRowIndex(deleteIndex ++);
					datasetSqlInfo.add(rowSqlInfo);
				}
			}
		}
		
		// Unless the option asks for no sorting, statements are reordered across tables by the
		// comparator below.
		if(!DWSQLOptionsBuilder.SQL_ORDER_TYPE_NOT_SORT_ACTION.equalsIgnoreCase(option.getSqlOrderTypeOfExecution())){
			datasetSqlInfo.sort(new DWDataRowSqlInfoComparator(datasetSqlInfo, option));
		}
		
		return datasetSqlInfo;
	}

	@Override
	public DWDataRowSqlInfo parse(DWDataRow row, DWDataSetOperationOption option) {
		return this.parse(option, row);
	}

	@Override
	public DWDataRowSqlInfo parse(DWDataSetOperationOption option, DWDataRow row) {
		String tableName = row.getDataTable().getName();
		DWRdbmsMetadata metadata = DWMetadataContainer.get(tableName, DWRdbmsMetadata.class);
		// A single row is parsed against its own table's metadata with a fresh parse info sized
		// for one row.
		return this.parse(option, row, metadata, new DWSQLParseInfo(1)) ;
	}

	private DWDataRowSqlInfo parse(DWDataSetOperationOption option, DWDataRow row, DWRdbmsMetadata metadata, DWSQLParseInfo parseInfo){
		DWDataRowSqlInfo sqlInfo = null ;
		// For each of the three operations the filter chain runs on the row before the parse info
		// is switched and the statement built, so filters see the row before any SQL is taken from
		// it.
		switch (row.getState()) {
			case DWDataRowState.CREATE_OPERATION:
				this.dwsqlFilterChain.doFilter(row, option);
				parseInfo.setInsert();
				sqlInfo = this.parseInsertSql(option, row, metadata, parseInfo);
				break ;
			case DWDataRowState.UPDATE_OPERATION:
				this.dwsqlFilterChain.doFilter(row, option);
				parseInfo.setUpdate();
				sqlInfo = this.parseUpdateSql(option, row, metadata, parseInfo);
				break ;
			case DWDataRowState.DELETE_OPERATION:
				this.dwsqlFilterChain.doFilter(row, option);
				parseInfo.setDelete();
				sqlInfo = this.parseDeleteSql(option, row, metadata, parseInfo);
				break ;
			default:
				// 状态为空字串时不产生SQL
				if (!Objects.equals(row.getState(), DWDataRowState.STATE_MANAGNED)) {
					throw new DWDataException("13008", String.format("This Operation[%s] is unknown!", row.getState()));
				}
				break ;
		}
		return sqlInfo ;
	}


	/**
	 * purpose: 提供datarow 转 datarowsqlinfo时 process value 使用
	 *
	 * @param option 资料库与资料同步处理使用的操作选项
	 * @param cellValue 来自datarow中的值
	 * @param fieldInfo metadata
	 * @param processDefaultValue datarow值为null时是否以metadata的default值代替
	 */
	private Object processCellValue(DWDataSetOperationOption option, Object cellValue,DWRdbmsField fieldInfo, boolean processDefaultValue){
		Object processValue = cellValue;
		// A subquery value becomes a DWSqlInfo, which the insert and update builders recognise and
		// inline; defaults are never applied to it.
		if (cellValue instanceof DWSubQueryInfo) {
			processValue = this.parseSubQuery(option, (DWSubQueryInfo) cellValue);
		}else {
			//如果cellValue为null，尝试添加上default值,条件: 全局 or 自订default setting 达到需求积条件
			if (processDefaultValue) {
				// The metadata default is used only when the value is null and the decision flag
				// is on; a default of "NULL" in any case keeps the value null. Example: default
				// "0" with a null value gives the string "0".
				if (processValue == null && fieldInfo.getDefaultValue() != null) {
					String defaultValue = fieldInfo.getDefaultValue();
					//允许上层设定强制写入NULL空值
					if ("NULL".equalsIgnoreCase(defaultValue)) {
						processValue = null;
					} else {
						processValue = defaultValue;
					}
				}
			}
		}
		//防呆处理：数字栏位不允许空值时,null或''以0写入
		if(fieldInfo.isNumericType() && !fieldInfo.isNullable()){
			if(processValue == null || processValue.toString().length() == 0 ){
				processValue = 0 ;
			}
		}


		return processValue;
	}
	
	/**
	 * 组合SQL for Insert 功能.
	 * <br>
	 * <b>注意:</b><br>
	 *
	 * &nbsp;为保障sql执行安全,
	 * 请特别注意此方法中对于parameters中的参数必须通过特殊处理,转换为安全的SQL值内容!<br>
	 *
	 * @param row 用户所传入修改资料栏位，不能为空
	 * @return 绑定参数内容后的预编译SQL执行语句
	 */
	private DWDataRowSqlInfo parseInsertSql(DWDataSetOperationOption option, DWDataRow row, DWRdbmsMetadata metadata, DWSQLParseInfo parseInfo){
		// Builds "INSERT INTO t(c1, c2) VALUES (?, ?)" from the row's known columns, or an INSERT
		// ... SELECT when the row carries an insert-from subquery.
		String tableName = row.getDataTable().getName();
		Map<String, Object> dataMap = row.getData() ;
		Object cellValue = null ;

		StringBuilder sqlBuilder = new StringBuilder();
		List<Object> params = new ArrayList<Object>();

		List<String> insertColumnList = new ArrayList<>();

		// prepare auto increment option
		// insertColumns will include auto increment option target column
		DWAutoIncrementOption.DWAutoIncrementSource valueSource = option.getInsertOption().getAutoIncrementOption().getSource(tableName);
		boolean hasAutoIncrementSource = valueSource != null;

		DWAutoIncrementOption.DWAutoIncrementValueProxy[] valueProxys = null;
		List<String> autoIncrementRefColumns = null;

		if (hasAutoIncrementSource){
			valueProxys = valueSource.getValues();
			autoIncrementRefColumns = Arrays.stream(valueProxys).map( i -> i.getTargetColumn()).collect(Collectors.toList());
			for (String targetColumn : autoIncrementRefColumns) {
				if (!dataMap.containsKey(targetColumn)) {
					row.set(targetColumn, null);
				}
			}
		}else {
			autoIncrementRefColumns = Collections.emptyList();
		}

		// Generators fill only fields that the metadata knows and that are null on the row; each
		// generator receives the whole row.
		for (DWDataSetInsertOption.DWFieldValueGeneratorSetting setting : option.getInsertOption().getFieldValueGeneratorSettings()) {
			if (metadata.hasField(setting.getFieldName()) && row.get(setting.getFieldName()) == null) {
				row.set(setting.getFieldName(), setting.getGenerator().generate(row));
			}
		}

		sqlBuilder.append("INSERT INTO ").append(tableName) ;

		List<String> valueTextList = new ArrayList<String>();

		// Columns follow the row map's iteration order, and the column list and value list grow
		// together, so each column stays aligned with its value text.
		for (Map.Entry<String,Object> cell : dataMap.entrySet()) {
			String columnName = cell.getKey();
			if(DWDataRowState.isRowStateColumn(columnName)){//不必写入service的资讯
				continue;
			}

			cellValue =cell.getValue();

			//DWDataRowCollection类型的数据不可写入
			if (cellValue instanceof DWDataRowCollection) {
				continue;
			}

			DWRdbmsField rdbmsField = metadata.tryGetField(columnName);
			if(rdbmsField == null){
				//整条资料的insert,不需要是与metadata完全一致的,允许自订增加额外栏位帮忙传递相对应的资料
				continue;
			}

			// The default-value decision uses the custom option, the table's insert-default
			// attribute and the global option; see chooseDefaultValueSetting for precedence.
			Object customInsertDefaultValueFromMetadata = option.get(DWSQLOptionsBuilder.OPTION_CUSTOM_INSERT_DEFAULT_VALUE_FROM_METADATA);
			boolean globalInsertDefaultValueFromMetadata = option.get(DWSQLOptionsBuilder.OPTION_INSERT_DEFAULT_VALUE_FROM_METADATA, false);
			@SuppressWarnings("unchecked")
			DWValueAttribute<String> metadataAttribute = (DWValueAttribute<String>) metadata.getAttribute(DWRdbmsAttributes.RDBMS_INSERT_DEFAULT_VALUE);
			String metadataInsertDefaultValueFromMetadata = metadataAttribute.getValue();//可能为null
			boolean selectedInsertDefaultValueFromMetadata = chooseDefaultValueSetting(
					globalInsertDefaultValueFromMetadata,
					metadataInsertDefaultValueFromMetadata,
					customInsertDefaultValueFromMetadata
			);

			cellValue = this.processCellValue(option, cellValue,rdbmsField, selectedInsertDefaultValueFromMetadata);

			// The column is recorded before the auto-increment check, so a proxied column still
			// appears in the column list.
			insertColumnList.add(columnName);

			 // Adding filter for autoincrement function
			if (autoIncrementRefColumns.contains(columnName)
					&& cell.getValue() == null) {
				DWAutoIncrementOption.DWAutoIncrementValueProxy valueProxy = Arrays.stream(valueProxys)
						.filter( s -> s.getTargetColumn().equals(cell.getKey()))
						.findFirst()
						.get();
				params.add(valueProxy);
				valueTextList.add("?");

				continue;
			}


			// A subquery value is inlined with its parameters in place; any other value, null
			// included, is bound to "?".
			if (cellValue instanceof DWSqlInfo subSqlInfo) {
				params.addAll(subSqlInfo.getParametersAsList());
				valueTextList.add(subSqlInfo.getSql());
			} else {
				params.add(cellValue);
				valueTextList.add("?");
			}
		}

		// With an insert-from subquery, the VALUES text and all parameters gathered so far are
		// dropped in favour of the subquery's. The column list is omitted when empty or when it
		// holds only the tenant column. Example: columns [a, b] give "INSERT INTO t(a, b) (SELECT
		// ...)".
		DWSubQueryInfo subQueryInfo = DWDataRowCondition.getInsertFrom(row);
		if(subQueryInfo == null){
			sqlBuilder.append("(").append(String.join(", ", insertColumnList)).append(") ")
					.append("VALUES (").append(String.join(", ", valueTextList)).append(")") ;
		} else {
			DWSqlInfo subSqlInfo = this.parseSubQuery(option, subQueryInfo) ;

			// InsertFrom使用子查询时,若仅有租户栏位或没有栏位,则不附加栏位列表
			DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
			if( (! (insertColumnList.size() == 1 && configProvider.getTenantColumnName().equals(insertColumnList.get(0)) ))
				 && insertColumnList.size() != 0 ) {
				sqlBuilder.append("(").append(String.join(", ", insertColumnList)).append(") ");
			}

			sqlBuilder.append(subSqlInfo.getSql());

			params.clear() ;
			params.addAll(subSqlInfo.getParametersAsList()) ;
		}

		return parseInfo.createInsertSqlInfo(metadata, row, sqlBuilder.toString(), params, insertColumnList) ;
	}

	/**
	 * purpose: 提供决定 insert/update 中要不要使用default_value 的统一设定方法
	 * @param globalSetting 全局设定值
	 * @param metadataSetting Y/N
	 * @param customSetting service上设定的设定值
	 * @return 是否使用default_value
	 */
	private boolean chooseDefaultValueSetting(boolean globalSetting, String metadataSetting, Object customSetting){
		// Precedence: custom option, then metadata, then global. A custom value counts as true
		// only if its text is "true" in any case, so "yes" gives false. The metadata value is true
		// only when it trims to "y" in any case, so " Y " gives true and "N" or "x" gives false.
		if(customSetting != null ){
			return Boolean.valueOf(customSetting.toString());
		}else{
			if(metadataSetting != null){
				if("y".equals(metadataSetting.trim().toLowerCase())){
					return true;
				}else{
					return false;
				}
			}else{
				return globalSetting;
			}
		}
	}

	/**
	 * List whose contains ignores case; the argument must be a non-null String. Other lookups such
	 * as indexOf and remove keep ArrayList's case-sensitive behavior.
	 */
	@SuppressWarnings("serial")
	public class CustomStringList extends ArrayList<String>{
		@Override
		public boolean contains(Object o){
			String paramStr = (String) o;
			for (String s : this){
				if(paramStr.equalsIgnoreCase(s)){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Linear scan ignoring case; a null str never matches, and the list must hold no null
	 * elements.
	 */
	public boolean containsIgnoreCase(String str, Collection<String> list){
		for (String i : list){
			if(i.equalsIgnoreCase(str)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 组合SQL for Update 功能.
	 * <br>
	 * <b>注意:</b><br>
	 * &nbsp;为保障sql执行安全,
	 * 请特别注意此方法中对于parameters中的参数必须通过特殊处理,转换为安全的SQL值内容!<br>
	 *
	 * @param row  用户所传入修改资料栏位，不能为空
	 * @return 绑定参数内容后的预编译SQL执行语句
	 */
	private DWDataRowSqlInfo parseUpdateSql(DWDataSetOperationOption option, DWDataRow row, DWRdbmsMetadata metadata, DWSQLParseInfo parseInfo){
		// Builds "UPDATE t SET ... WHERE 1=1 AND ...". Primary-key columns go to the WHERE clause
		// instead of SET, and the version column is incremented in SET and checked in WHERE.
		String tableName = row.getDataTable().getName();
		Map<String, Object> dataMap = row.getData() ;

		Collection<String> pkList = metadata.getPrimaryKeys() ;

		StringBuilder sqlBuilder = new StringBuilder() ;
		List<Object> params = new ArrayList<Object>();

		List<String> columnValueOrderList = new ArrayList<>();

		//加入version栏位检查使用
		String versionControlFieldName = metadata.getVersionControl() ;
		Object currentVersion = null ;

		Map<String, Object> pkInfo = new HashMap<>() ;

		DWDataOptimisticLockingInfo lockingInfo = null;
		boolean hasSubQueryValue = false;

		sqlBuilder.append("UPDATE ").append(tableName).append(" SET ") ;

		//检查资料库metadata中的欲更新栏位定义
		for (Map.Entry<String,Object> cell : dataMap.entrySet()) {

			String columnName = cell.getKey();
			if(DWDataRowState.isRowStateColumn(columnName)){
				continue;
			}

			Object cellValue = cell.getValue();

			//DWDataRowCollection类型的数据不可写入
			if (cellValue instanceof DWDataRowCollection) {
				continue;
			}

			DWRdbmsField rdbmsField = metadata.tryGetField(columnName);
			if(rdbmsField == null){
				continue;
			}

			//调整update 中的default_value 决定行为
			Object customUpdateDefaultValueFromMetadata = option.get(DWSQLOptionsBuilder.OPTION_CUSTOM_UPDATE_DEFAULT_VALUE_FROM_METADATA);
			boolean globalUpdateDefaultValueFromMetadata = option.get(DWSQLOptionsBuilder.OPTION_UPDATE_DEFAULT_VALUE_FROM_METADATA, false);
			@SuppressWarnings("unchecked")
			DWValueAttribute<String> metadataAttribute = (DWValueAttribute<String>) metadata.getAttribute(DWRdbmsAttributes.RDBMS_UPDATE_DEFAULT_VALUE);
			String metadataUpdateDefaultValueFromMetadata = metadataAttribute.getValue();//可能为null
			boolean selectedUpdateDefaultValueFromMetadata =chooseDefaultValueSetting(
					globalUpdateDefaultValueFromMetadata,
					metadataUpdateDefaultValueFromMetadata,
					customUpdateDefaultValueFromMetadata
			);
			cellValue = this.processCellValue(option, cellValue,rdbmsField, selectedUpdateDefaultValueFromMetadata);

			//栏位名称大小写以metadata为准
			columnName = rdbmsField.getName();

			// The version is incremented in SQL, not bound; its current value is kept for the
			// WHERE check. Example: ver 3 gives "ver = ver + 1," and later "AND ver = ?" bound to
			// 3.
			if(versionControlFieldName != null && versionControlFieldName.equalsIgnoreCase(columnName.toLowerCase())){
				sqlBuilder.append(columnName).append(" = ").append(columnName).append(" + 1,") ;
				currentVersion = cellValue ;
				lockingInfo = new DWDataOptimisticLockingInfo(tableName) ;
				lockingInfo.setLockingVersion(currentVersion) ;
			} else if(pkList.contains(columnName)){
				pkInfo.put(columnName, cellValue);
			} else {
				if (cellValue instanceof DWSqlInfo subSqlInfo) {
					sqlBuilder.append(cell.getKey() + " = " + subSqlInfo.getSql() + " ,");
					params.addAll(subSqlInfo.getParametersAsList());
					hasSubQueryValue = true;
				} else {
					// Each ordinary column adds "col = ? ," and records its name, so the order
					// list tracks the bound values.
					sqlBuilder.append(cell.getKey() + " = ? ,");
					params.add(cellValue);
					columnValueOrderList.add(cell.getKey());
				}
			}
		}
		
		// A row with no bound or subquery SET value gives null and no statement, even when only
		// the version increment was written.
		if(params.size() == 0 && !hasSubQueryValue){
			log.debug("this row [" + row +"] has no any update field info!") ;
			return null ;
		}
		
		// Removes the last comma of the SET list; "1=1" lets every following clause start with
		// AND.
		sqlBuilder.deleteCharAt(sqlBuilder.lastIndexOf(",")).append(" WHERE 1=1 ") ;
		
		// In batch-condition mode the row's own condition replaces the key and version checks; its
		// parameters follow the SET parameters, matching the text.
		if(option.getUpdateOption().isEnableBatchCondition() && row.getCondition() != null){
			DWSqlInfo conditionSqlInfo = this.parse(option, row.getCondition()) ;
			params.addAll(conditionSqlInfo.getParametersAsList());
			sqlBuilder.append("AND ").append(conditionSqlInfo.getSql()) ;
		} else {
			if(pkList.isEmpty()) {
				throwNoPKInMetadataException(tableName);
			}

			// Each key adds "AND pk = ?". Example: key id = 7 gives "... WHERE 1=1  AND id = ?"
			// bound to 7. A null key value throws 13010, with a message naming the batch-mode
			// setting when the row has a condition.
			for (String pk : pkList) {
				sqlBuilder.append(" AND " + pk + " = ?") ;
				Object cellValue = pkInfo.get(pk) ;

				if(cellValue == null){
					if(row.getCondition() != null){
						throw new DWDataException("13010", String.format("This row(%s) pk field(%s) value is null!, and it has batchCondition but updateOption isEnableBatchCondition=false", row, pk));
					} else {
						throwPKFieldIsNullException(row, pk);
					}
				}
				params.add(cellValue);
				columnValueOrderList.add(pk);
			}
			//增加lockingVersion 栏位检查
			if(lockingInfo != null){
				lockingInfo.setPrimaryKeyInfo(pkInfo);
				sqlBuilder.append(" AND ").append(versionControlFieldName).append(" = ").append("?");
				params.add(currentVersion);
				columnValueOrderList.add(versionControlFieldName);
			}
		}

		// The column order list holds SET columns, then keys, then the version column, matching
		// the order of bound parameters except for inlined subquery values.
		return parseInfo.createUpdateSqlInfo(metadata, row, sqlBuilder.toString(), params, columnValueOrderList, lockingInfo) ;
	}





	/**
	 * Always throws, so code after a call is not reached for a table without keys.
	 */
	private static void throwNoPKInMetadataException(String tableName)
	{
		throw new DWDataException("13009", String.format("Table(%s) has no any Primary Key definition!", tableName));
	}

	/**
	 * Always throws 13010, naming the row and the key.
	 */
	private static void throwPKFieldIsNullException(DWDataRow row, String pk)
	{
		throw new DWDataException("13010", String.format("This row(%s) pk field(%s) value is null!", row, pk));
	}

	/**
	 * 组合SQL for Delete 功能.
	 *  <br>
	 * <b>注意:</b><br>
	 * &nbsp;为保障sql执行安全,
	 * 请特别注意此方法中对于parameters中的参数必须通过特殊处理,转换为安全的SQL值内容!<br>
	 *
	 * @param row 欲删除的资料列
	 * @return 绑定参数内容后的预编译SQL执行语句
	 */
	private DWDataRowSqlInfo parseDeleteSql(DWDataSetOperationOption option, DWDataRow row, DWRdbmsMetadata metadata, DWSQLParseInfo parseInfo){
		// Builds "DELETE FROM t WHERE ..." from either the row's batch condition or its key
		// values, plus an optional version check.
		String tableName = row.getDataTable().getName();
		Map<String, Object> dataMap = row.getData() ;

		//加入version栏位检查使用
		DWDataOptimisticLockingInfo lockingInfo = null;

		StringBuilder sqlBuilder = new StringBuilder() ;
		List<Object> params = new ArrayList<Object>();

		Collection<String> pkList = metadata.getPrimaryKeys() ;

		sqlBuilder.append("DELETE FROM ").append(tableName).append(" WHERE ") ;

		String versionControlFieldName = metadata.getVersionControl() ;

		// In batch-condition mode the condition's own parameter list replaces the empty one.
		if(option.getDeleteOption().isEnableBatchCondition() && row.getCondition() != null){
			DWSqlInfo conditionSqlInfo = this.parse(option, row.getCondition());
			params = conditionSqlInfo.getParametersAsList();
			sqlBuilder.append(conditionSqlInfo.getSql()) ;
		} else {
							
			if(pkList.isEmpty()) {
				throwNoPKInMetadataException(tableName);
			}
			
			int i = 0 ; 
			Map<String,Object> pkInfo = new HashMap<>();
			// Keys are joined with AND and matched to row keys ignoring case, taking the value
			// under the row's spelling. Example: key ID and row key "id" = 5 give "DELETE FROM t
			// WHERE ID = ?" bound to 5. A missing key throws 13010, while a present key holding
			// null binds null.
			for (String pk : pkList) {
				if(++ i != 1) sqlBuilder.append(" AND ");
				sqlBuilder.append(pk).append(" = ?");
				Optional<String> result = dataMap.keySet().stream().filter((key) -> key.equalsIgnoreCase(pk)).findFirst() ;
				if(result.isPresent()) {
					Object pkValue = dataMap.get(result.get());
					params.add(pkValue);
					pkInfo.put(pk, pkValue);
				} else {
					throwPKFieldIsNullException(row, pk);
				}
			}

			//增加lockingVersion 栏位检查
			if(versionControlFieldName != null && dataMap.containsKey(versionControlFieldName)){
				// delete 检查 版号一致性
				Object currentVersion = dataMap.get(versionControlFieldName) ;
				// The version check is added only when the row holds the version key in exactly
				// the metadata spelling.
				sqlBuilder.append(" AND ");
				sqlBuilder.append(versionControlFieldName).append(" = ").append("?");
				params.add(currentVersion);
				lockingInfo = new DWDataOptimisticLockingInfo(tableName) ;
				lockingInfo.setLockingVersion(currentVersion) ;
				lockingInfo.setPrimaryKeyInfo(pkInfo);
			}
		}

		// The key list is passed as the column list in both modes.
		return parseInfo.createDeleteSqlInfo(metadata, row, sqlBuilder.toString(), params, new ArrayList<>(pkList), lockingInfo) ;
	}

	/**
	 * 组合SQL for Delete 功能.
	 * <br>
	 * <b>注意:</b><br>
	 * &nbsp;为保障sql执行安全,
	 * 请特别注意此方法中对于parameters中的参数必须通过特殊处理,转换为安全的SQL值内容!<br>
	 *
	 *
	 * @param tableName  需要執行刪除的table名稱
	 * @param condition  删除条件,不能为空
	 * @return 绑定参数内容后的预编译SQL执行语句
	 */
	@Override
	public DWSqlInfo parseDeleteSql(String tableName, DWQueryCondition condition) {
		DWDataSetOperationOption option = DWDataSetOperationOptionBuilder.createDefaultOption();
		return this.parseDeleteSql(option, tableName, condition) ;
	}

	/**
	 * The condition must be non-empty, since an empty condition renders as null and there is
	 * nothing to put after WHERE.
	 */
	@Override
	public DWSqlInfo parseDeleteSql(DWDataSetOperationOption option, String tableName, DWQueryCondition condition) {
		
		DWSqlInfo conditionSqlInfo = this.parse(option, condition) ;
		StringBuilder delSql = new StringBuilder() ;
		delSql.append("DELETE FROM ").append(tableName).append(" WHERE ").append(conditionSqlInfo.getSql()) ;
		
		return new DWSqlInfo(delSql.toString(), conditionSqlInfo.getParametersAsList()) ;
	}

	@Override
	public DWSqlInfo parse(String sql, Object... params) {
		// Raw SQL with no option; the filter chain receives a null option.
		return this.parse(null, sql, params);
	}

	@Override
	public DWSqlInfo parse(IDWSQLOptions option, String sql, Object... params) {
		// The varargs are copied into a new list, and a null array gives no parameters; the filter
		// chain may then adjust the DWSqlInfo before it is returned.
		List<Object> parameters = new ArrayList<>();
		if (params != null) {
			parameters.addAll(Arrays.asList(params)) ;
		}
		DWSqlInfo sqlInfo = new DWSqlInfo(sql, parameters);

		//基于SQL前处理链进行前处理
		this.dwsqlFilterChain.doFilter(sqlInfo, option);

		return sqlInfo;
	}
	
	/**
	 * Orders row statements. Rows in the high-priority state come first: deletes when the option
	 * asks for delete-high-priority, creates otherwise. Creates from different tables then go from
	 * higher to lower weight, and deletes from lower to higher; every other pair compares equal.
	 */
	private class DWDataRowSqlInfoComparator implements Comparator<DWDataRowSqlInfo> {
		
		/**
		 * Table name to weight; a master table in a one-to-one or one-to-many relationship is kept
		 * heavier than its detail table, so masters insert first and delete last.
		 */
		private Map<String,Integer> weightInfo = new HashMap<>();
		private String orderType = null;

		/**
		 * Reads the execution order type from the option, then builds weights from the tables
		 * present in the statement set.
		 */
		private DWDataRowSqlInfoComparator(DWDataSetSqlInfo datasetSqlInfo, DWDataSetOperationOption option) {
			if(orderType == null){
				orderType = "";
			}
			orderType = option.getSqlOrderTypeOfExecution();
			analyze(datasetSqlInfo);
		}
		
		/**
		 * True when every primary key is among the join keys; an empty key collection gives true.
		 */
		private boolean allMatched(Collection<String> targetJoinKeys, Collection<String> targetPrimaryKeys) {
			return targetPrimaryKeys.stream().allMatch(pk -> targetJoinKeys.contains(pk));
		}
		
		/**
		 * Returns a weight above baseWeight. If some weight is larger, it returns the midpoint
		 * between the largest weight not above base and the first larger one: weights {500, 1000}
		 * with base 500 give 750. If none is larger, it returns twice the maximum: base 1000 gives
		 * 2000.
		 */
		private int getAvailableWeight(int baseWeight, boolean higher) {
			List<Integer> sortedWeightInfo = new ArrayList<>(weightInfo.values());
			Collections.sort(sortedWeightInfo);
			Integer maxWeight = null;
			Integer previousWeight = null;
			for (Integer weight : sortedWeightInfo) {
				if (baseWeight < weight) {
					maxWeight = weight;
					break;
				}
				previousWeight = weight;
			}
			
			if (maxWeight == null) {
				maxWeight = sortedWeightInfo.get(sortedWeightInfo.size() - 1);
				return maxWeight * 2;
			}
			
			return (previousWeight + (maxWeight - previousWeight) / 2);
		}
		
		/**
		 * A master without a weight starts at 1000, and a detail without one gets half its
		 * master's weight. When the detail already weighs at least as much as the master, the
		 * master is raised above it. Example: A→B gives A=1000, B=500; B→C gives C=250; C→A then
		 * raises C to 2000, since no weight exceeds 1000.
		 */
		private void updateWeightInfo(DWRdbmsMetadata primaryMetadata, DWRdbmsRelationshipAttribute ra) {
			
			String primaryTableName = primaryMetadata.getName();
			String targetTableName = ra.getDetailTableName();
			DWRdbmsMetadata targetMetadata = DWMetadataContainer.get(targetTableName, DWRdbmsMetadata.class);
			
			int baseWeight = 1000;
			boolean isOneToMany = ra.isOneToMany();
			boolean isOneToOne = ra.isOneToOne();
			
			Integer primaryWeight = null;
			Integer targetWeight = null;
			
			if (isOneToMany || isOneToOne) {
				primaryWeight = weightInfo.get(primaryTableName);
				targetWeight = weightInfo.get(targetTableName);
				
				if (primaryWeight == null) {
					primaryWeight = baseWeight;
				}
				
				if (targetWeight == null) {
					targetWeight = primaryWeight / 2;
				} else if (targetWeight >= primaryWeight) {
					primaryWeight = getAvailableWeight(targetWeight, true);
				}
				
				weightInfo.put(primaryTableName, primaryWeight);
				weightInfo.put(targetTableName, targetWeight);
				
			} else if (isOneToOne){
				isOneToOne = true;
				targetWeight = weightInfo.get(targetTableName);
				primaryWeight = weightInfo.get(primaryTableName);
				
				if (targetWeight == null) {
					targetWeight = baseWeight;
				}
	
				if (primaryWeight == null) {
					
					primaryWeight = targetWeight / 2;
				} else if (primaryWeight >= targetWeight) {
					targetWeight = getAvailableWeight(primaryWeight, true);
				}
				
				weightInfo.put(primaryTableName, primaryWeight);
				weightInfo.put(targetTableName, targetWeight);
			}
		}
		
		/**
		 * Collects each distinct table metadata once from the rows' tables, then applies all
		 * relationship attributes of those tables; related detail tables need not have rows in the
		 * set.
		 */
		private void analyze(DWDataSetSqlInfo datasetSqlInfo) {
			List<DWRdbmsMetadata> metadatas = new ArrayList<>();
			for (DWDataRowSqlInfo sqlInfo : datasetSqlInfo) {
				DWRdbmsMetadata metadata = DWMetadataContainer.get(sqlInfo.getRow().getDataTable().getName(), DWRdbmsMetadata.class);
				if (metadatas.contains(metadata)) {
					continue;
				}
				
				metadatas.add(metadata);
			}
			
			metadatas.stream().forEach(m -> {
				Collection<DWRdbmsRelationshipAttribute> relations = m.getAttributes(DWRdbmsRelationshipAttribute.class);
				for (DWRdbmsRelationshipAttribute ra : relations) {
					updateWeightInfo(m, ra);
				}
			});
		}
		
		@Override
		public int compare(DWDataRowSqlInfo sqlInfo1, DWDataRowSqlInfo sqlInfo2) {
			
			DWDataRow row1 = sqlInfo1.getRow();
			DWDataRow row2 = sqlInfo2.getRow();		
			
			String row1State = DWDataRowState.getRowState(row1);
			String row2State = DWDataRowState.getRowState(row2);
			
			String highPriorityState;
			
			if(DWSQLOptionsBuilder.SQL_ORDER_TYPE_DELETE_HIGH_PRIORITY.equalsIgnoreCase(orderType)){
				highPriorityState = DWDataRowState.DELETE_OPERATION;
			} else {
				highPriorityState = DWDataRowState.CREATE_OPERATION;
			}
			
			// When exactly one row is in the high-priority state, that row sorts first; when both
			// are, comparison continues below.
			if(highPriorityState.equals(row1State)){
				if(!highPriorityState.equals(row2State)){
					return -1;
				}
			}else if(highPriorityState.equals(row2State)){
				return 1;
			}
			
			// Creates across tables: higher weight first, and a table without a weight counts as
			// 0, so it goes last.
			if (DWDataRowState.CREATE_OPERATION.equals(row1State) && DWDataRowState.CREATE_OPERATION.equals(row2State)) {
				if(!row1.getDataTable().getName().equals(row2.getDataTable().getName())){
					Integer row1Weight = weightInfo.get(row1.getDataTable().getName());
					Integer row2Weight = weightInfo.get(row2.getDataTable().getName());
					if(row1Weight == null){
			    		row1Weight = 0;
					}
					if(row2Weight == null){
			    		row2Weight = 0;
					}
					
		    		return (row1Weight > row2Weight ? -1 : (row1Weight < row2Weight ? 1 : 0));
				}
			}
			
			// Deletes across tables: lower weight first, so detail rows are deleted before their
			// master rows.
			if (DWDataRowState.DELETE_OPERATION.equals(row1State) && DWDataRowState.DELETE_OPERATION.equals(row2State)) {
				if(!row1.getDataTable().getName().equals(row2.getDataTable().getName())){
					
					Integer row1Weight = weightInfo.get(row1.getDataTable().getName());
					Integer row2Weight = weightInfo.get(row2.getDataTable().getName());
					if(row1Weight == null){
			    		row1Weight = 0;
					}
					if(row2Weight == null){
			    		row2Weight = 0;
					}
					
		    		return (row1Weight > row2Weight ? 1 : (row1Weight < row2Weight ? -1 : 0));
				}
			}
			
			return 0;
		}
	}


	/**
	 * The SQL must parse as a plain single SELECT; parse failures are wrapped in ExecuteException.
	 * Unqualified columns are qualified with the FROM table. Each active join is added either from
	 * a re-parsed subquery join or from a built Join with its ON expression, and the statement is
	 * regenerated from the jsqlparser tree, so the output uses jsqlparser's formatting.
	 */
	private String attachJoin(DWDataSetOperationOption option, String sql, DWQueryInfo queryInfo,LinkedList<Object> joinParameters, String sqlWithNoWhereOrGroupClause) {
		List<DWQueryJoin> joins = queryInfo.getJoin();
		if (joins.size() == 0) {
			return sql;
		}
		
		CCJSqlParserManager parserManager = new CCJSqlParserManager();
		Statement statement = null;
		try {
			statement = parserManager.parse(new StringReader(sql));
		} catch (JSQLParserException e) {
			throw new ExecuteException(e);
		}
		
		Select selectStatement = (Select) statement;
		PlainSelect plainSelect = (PlainSelect) selectStatement.getSelectBody();
		String fromTableName = queryInfo.getTableName();
		SimpleNode node = plainSelect.getASTNode();
		// Every column without a table in the whole statement, WHERE included, gets the FROM table
		// name with no alias.
		setTable(node, fromTableName,null);

		List<Join> joinList = plainSelect.getJoins();
		if (joinList == null) {
			joinList = new ArrayList<Join>();
		}
		
		Table joinTable = null;
		List<SelectItem> allSelectJoinTableFields = new ArrayList<>();
		Set<String> joinTableNameSet = new HashSet<>();
		for (int i = 0; i < joins.size(); i++) {
			DWQueryJoin queryJoin = joins.get(i);

			if(queryJoin.hasJoin()) {
				if (queryJoin instanceof DWSubQueryJoin) {
					DWSubQueryJoin subQueryJoin = (DWSubQueryJoin)queryJoin;
					DWSqlInfo subQuerySqlInfo = parseSubQuery(option, subQueryJoin.getSubQueryInfo());
					// A throwaway statement is built from the prefix with no WHERE or GROUP part,
					// plus the relation, the subquery and the ON condition, so that jsqlparser
					// yields a ready Join. Its parameters are gathered as the subquery's first,
					// then the condition's, matching the text.
					String sqlWithSubQueryJoin = sqlWithNoWhereOrGroupClause + " " + queryJoin.getRelation().getValue() + " " + subQuerySqlInfo.getSql();
					joinParameters.addAll(subQuerySqlInfo.getParametersAsList());

					DWSqlInfo joinConditionSqlInfo = parse(option, subQueryJoin.getJoinCondition());
					joinParameters.addAll(joinConditionSqlInfo.getParametersAsList());

					sqlWithSubQueryJoin += (" on " + joinConditionSqlInfo.getSql());

					try {
						Statement withSubQueryStatement = parserManager.parse(new StringReader(sqlWithSubQueryJoin));
						Select withSubQuerySelectStatement = (Select) withSubQueryStatement;
						PlainSelect withSubQueryJoinPlainSelect = (PlainSelect) withSubQuerySelectStatement.getSelectBody();

						// Only the first join of the throwaway parse is taken, which is the one
						// just appended.
						joinList.add(withSubQueryJoinPlainSelect.getJoins().get(0));
					}catch (JSQLParserException e) {
						throw new ExecuteException(e);
					}

				} else {
					DWQueryJoinRelation relation = queryJoin.getRelation();
					String joinTableName = queryJoin.getJoinTableName();
					String joinTableNameAlias = queryJoin.getJoinTableAlias() ;
					
					Set<String> selectJoinTableFields = queryInfo.getJoinTableSelectField(joinTableName);
					if (selectJoinTableFields.size() != 0) {
						Statement tempStatement = null;
						try {
							if (StringUtils.isNotBlank(joinTableNameAlias)) {
								// joinTable的field加入相对应的alias后再进行parse
								tempStatement = parserManager.parse(new StringReader("SELECT " + joinTableNameAlias + "." + String.join(", " + joinTableNameAlias + ".", selectJoinTableFields)));
							} else {
								tempStatement = parserManager.parse(new StringReader("SELECT " + String.join(", ", selectJoinTableFields)));
							}
							
						} catch (JSQLParserException e) {
							throw new ExecuteException(e);
						}
						Select tempSelectStatement = (Select) tempStatement;
						PlainSelect tempPlainSelect = (PlainSelect) tempSelectStatement.getSelectBody();
						SimpleNode tempNode = tempPlainSelect.getASTNode();
						setTable(tempNode, joinTableName,joinTableNameAlias);
						// Only the first join of a given table contributes select items, even if
						// the table is joined again under another alias.
						if (!joinTableNameSet.contains(joinTableName)) {
							List<SelectItem> selectItems = tempPlainSelect.getSelectItems();
							allSelectJoinTableFields.addAll(selectItems);
							joinTableNameSet.add(joinTableName);
						}
					}
					
					Join join = new Join();
					joinTable = getTable(joinTableName,joinTableNameAlias);
					join.setRightItem(joinTable);
					// Only the four listed relations set a jsqlparser join flag; other relations
					// leave the Join without one.
					switch (relation) {
					case InnerJoin:
						join.setInner(true);
						break;
					case LeftJoin:
						join.setLeft(true);
						break;
					case RightJoin:
						join.setRight(true);
						break;
					case FullJoin:
						join.setFull(true);
						break;
					default:
						break;
					}
					List<DWOn> ons = queryJoin.getOn();
					int onSize = ons.size();
					LinkedList<Object> onParameters = new LinkedList<Object>();
					// ON parameters are gathered per join and appended after earlier joins'
					// parameters, in join order.
					Expression expression = parseOn(fromTableName,queryJoin, ons, onSize,onParameters);
					joinParameters.addAll(onParameters);
					join.setOnExpression(expression);
					
					//通过过滤器链对JOIN进行附加处理
					dwsqlFilterChain.doFilterOthers(join, option);
					
					joinList.add(join);
				}
			}

		}
		
		plainSelect.setJoins(joinList);
		// Join-table select items are appended after the statement's existing select items.
		for (SelectItem selectJoinTableField : allSelectJoinTableFields) {
			plainSelect.addSelectItems(selectJoinTableField);
		}
		
		return plainSelect.toString();
	}
	
	/**
	 * Walks the AST depth-first and sets a table only on columns that have none, so existing
	 * qualifiers are kept.
	 */
	private void setTable(SimpleNode node, String fromTableName,String alias) {
		Object value = node.jjtGetValue();
		
		if (value instanceof Column) {
			Column column = (Column) value;
			if (column.getTable() == null) {
				Table fromTable = getTable(fromTableName,alias);
				column.setTable(fromTable);
			}
		}
		
		int numChildren = node.jjtGetNumChildren();
		if (numChildren == 0) {
			return;
		}
		for (int i = 0; i < numChildren; i++) {
			SimpleNode childNode = (SimpleNode) node.jjtGetChild(i);
			setTable(childNode, fromTableName,alias);
		}
	}
	
	private Expression parseOn(String fromTableName, DWQueryJoin queryJoin, List<DWOn> ons, int onSize,
							   LinkedList<Object> joinParameters) {

		// Takes the last ON item, renders it, and then renders the remaining items recursively as
		// the left side of an AND. Example: [o1, o2, o3] gives ((o1 AND o2) AND o3). The list must
		// not be empty.
		DWOn on = ons.get(onSize - 1);

		// Condition items are told the join or FROM table name before rendering, so their column
		// reference has a table.
		if (on instanceof DWOnJoinTableCondition) {
			String joinTableName = queryJoin.getJoinTableName();
			((DWOnJoinTableCondition) on).setJoinTableName(joinTableName);
		} else if (on instanceof DWOnFromTableCondition) {
			((DWOnFromTableCondition) on).setFromTableName(fromTableName);
		}
		
		Expression expression = parseOn(queryJoin, on,joinParameters);
		if (onSize == 1) {
			return expression;
		}
		
		// The left side is set only after recursion; because later items are rendered first and
		// push their values to the front, the final parameter order runs o1, o2, o3 as in the
		// text.
		AndExpression andExpression = new AndExpression(null, expression);
		onSize--;
		Expression innerExpression = parseOn(fromTableName,queryJoin, ons, onSize,joinParameters);
		andExpression.setLeftExpression(innerExpression);
		
		return andExpression;
	}
	
	private Expression parseOn(DWQueryJoin queryJoin, DWOn on,LinkedList<Object> joinParameters) {
		DWQueryValueOperator operator = on.getOperator();
		Expression expression = null;
		// Maps the operator to a jsqlparser expression. LIKE, BETWEEN and IN are rejected for
		// column-to-column ONs, and unknown operators throw.
		switch (operator) {
		case EQUAL:
		case Equals:
			expression = new EqualsTo();
			break;
		case NotEquals:
			expression = new NotEqualsTo();
			break;
		case LIKE:
		case Like:
		case NotLike:
			if (on instanceof DWOnColumn) {
				throw new UnsupportedOperationException();
			}

			expression = new LikeExpression();
			if (operator == DWQueryValueOperator.NotLike) {
				((LikeExpression) expression).setNot(true);
			}
			break;
		case GreaterThan:
			expression = new GreaterThan();
			break;
		case GreaterThanOrEqualTo:
			expression = new GreaterThanEquals();
			break;
		case LessThan:
			expression = new MinorThan();
			break;
		case LessThanOrEqualTo:
			expression = new MinorThanEquals();
			break;
		case BETWEEN:
		case Between:
			if (on instanceof DWOnColumn) {
				throw new UnsupportedOperationException();
			}
			
			expression = new Between();
			DWOnCondition betweenOnCondition = (DWOnCondition)on;
			Object[] betweenValues = betweenOnCondition.getValues();
			int betweenValuesLength = betweenValues.length;
			// Looping backwards with addFirst keeps the values' own order at the front. Example:
			// [v1, v2] gives a list starting v1, v2, matching the two placeholders.
			for(int i = betweenValuesLength;i != 0;i --){
				joinParameters.addFirst(betweenValues[i - 1]);
			}
			String betweenConditionTableName = betweenOnCondition.getConditionTableName();
			String betweenConditionTableAlias = betweenOnCondition.getConditionTableAlias() ;
			String betweenConditionFieldName = betweenOnCondition.getConditionFieldName();
			Table betweenConditionTable = this.getTable(betweenConditionTableName, betweenConditionTableAlias);
			Column betweenColumn = new Column(betweenConditionTable, betweenConditionFieldName);
			JdbcParameter betweenStartJdbcParameter = new JdbcParameter();
			JdbcParameter betweenEndJdbcParameter = new JdbcParameter();
			((Between)expression).setLeftExpression(betweenColumn);
			((Between)expression).setBetweenExpressionStart(betweenStartJdbcParameter);
			((Between)expression).setBetweenExpressionEnd(betweenEndJdbcParameter);
			return expression;
		case IN:
		case In:
		case NOTIN:
		case NotIn:
			if (on instanceof DWOnColumn) {
				throw new UnsupportedOperationException();
			}
			expression = new InExpression();
			if (operator.equals(DWQueryValueOperator.NOTIN) || operator.equals(DWQueryValueOperator.NotIn)) {
				((InExpression)expression).setNot(true);
			}
			DWOnCondition inOnCondition = (DWOnCondition) on;
			Object[] inValues = inOnCondition.getValues();
			int inValuesLength = inValues.length;
			List<Expression> list = new ArrayList<>();
			// One placeholder per value, with values put at the front in their own order; NOTIN
			// and NotIn set the NOT flag.
			for(int i = inValuesLength;i != 0;i --){
				joinParameters.addFirst(inValues[i - 1]);
				JdbcParameter jdbcParameter = new JdbcParameter();
				list.add(jdbcParameter);
			}
			ExpressionList expressionList = new ExpressionList(list);
			String inConditionTableName = inOnCondition.getConditionTableName();
			String inConditionTableAlias = inOnCondition.getConditionTableAlias() ;
			String inConditionFieldName = inOnCondition.getConditionFieldName();
			Table inConditionTable = this.getTable(inConditionTableName, inConditionTableAlias);
			Column inColumn = new Column(inConditionTable, inConditionFieldName);
			((InExpression)expression).setLeftExpression(inColumn);
			((InExpression)expression).setRightItemsList(expressionList);
			return expression;
		default:
			throw new UnsupportedOperationException();
			
		}
		
		// A column-to-column ON binds no parameters; the join must then be a DWQueryJoinOnColumn.
		if (on instanceof DWOnColumn) {
			return parseJoinOnColumn((BinaryExpression) expression, (DWQueryJoinOnColumn) queryJoin, (DWOnColumn) on);
		}

		DWOnCondition onCondition = (DWOnCondition) on;

		// 参数放入前面
		Object[] values = onCondition.getValues();
		// The comparison value goes to the front of the list, ahead of values from ON items
		// rendered earlier, which appear later in the text.
		for (Object value : values) {
			joinParameters.addFirst(value);
		}

		return parseJoinOnCondition((BinaryExpression) expression, (DWOnCondition) on);
	}

	/**
	 * The join-table field is placed on the left and the relation-table field on the right. A
	 * field written as "table.field" (word characters, one dot, ending in a letter or digit)
	 * overrides the table name and drops the alias. Example: "orders.cust_id" gives table orders
	 * and field cust_id.
	 */
	private Expression parseJoinOnColumn(BinaryExpression expression, DWQueryJoinOnColumn queryJoin, DWOnColumn onColumn) {
		String joinTableName = queryJoin.getJoinTableName();
		String joinTableAlias =  queryJoin.getJoinTableAlias();
		String relationTableName = queryJoin.getRelationTableName();
		String relationTableAlias = queryJoin.getRelationTableAlias();
		String joinTableField = onColumn.getJoinTableField();
		String relationTableField = onColumn.getRelationTableField();
		//Adding pattern and method for reformatting table.field to table only
		String regEx = "^\\w*\\.\\w*[A-Za-z0-9]$";
		if( StringUtils.isNotBlank(joinTableField) && verifyRegEx(regEx, joinTableField) ) {
			String[] joinTableFieldArray = StringUtils.split(joinTableField, ".");
			if( ArrayUtils.isNotEmpty(joinTableFieldArray) && joinTableFieldArray.length>=2) {
				joinTableAlias = null;
				joinTableName = joinTableFieldArray[ joinTableFieldArray.length-2 ];
				joinTableField = joinTableFieldArray[ joinTableFieldArray.length-1 ];
			}
		}
		if(StringUtils.isNotBlank(relationTableField) && verifyRegEx(regEx, relationTableField) ) {
			String[] relationTableFieldArray = StringUtils.split(relationTableField, ".");
			if( ArrayUtils.isNotEmpty(relationTableFieldArray) && relationTableFieldArray.length>=2) {
				relationTableAlias = null;
				relationTableName = relationTableFieldArray[ relationTableFieldArray.length-2 ];
				relationTableField = relationTableFieldArray[ relationTableFieldArray.length-1 ];
			}
		}
		Table joinTable = getTable(joinTableName,joinTableAlias);
		// 主表的字段
		Column mainColumn = new Column(joinTable, joinTableField);
		Table relationTable = getTable(relationTableName,relationTableAlias);
		// 附表的字段
		Column joinColumn = new Column(relationTable, relationTableField);
		expression.setLeftExpression(mainColumn);
		expression.setRightExpression(joinColumn);
		
		return expression;
	}

	/**
	 * Compares the condition table's column, aliased if an alias is given, with a single "?"; the
	 * caller binds the value.
	 */
	private Expression parseJoinOnCondition(BinaryExpression expression, DWOnCondition onCondition) {
		String tableName = onCondition.getConditionTableName();
		String alias = onCondition.getConditionTableAlias() ;
		String fieldName = onCondition.getConditionFieldName();
		Table conditionTable = getTable(tableName,alias);
		// 某个表的字段
		Column column = new Column(conditionTable, fieldName);
		// 条件值
		JdbcParameter jdbcParameter = new JdbcParameter();
		expression.setLeftExpression(column);
		expression.setRightExpression(jdbcParameter);
		
		return expression;
	}
	
	/**
	 * The alias is set only when it is not blank, so null, empty or whitespace aliases leave the
	 * bare table name.
	 */
	private Table getTable(String tableName,String alias) {
		Table table = new Table(tableName);
		if (StringUtils.isNotBlank(alias) ) {
			Alias tableAlias = new Alias(alias);
			table.setAlias(tableAlias);
		}
		return table;
	}

	/**
	 * Returns the SQL expression written in place of a custom-prefixed field in equality,
	 * LIKE-family and comparison conditions and in ORDER BY.
	 */
	protected abstract String custFieldSqlForEqual(String fieldName);

	/**
	 * Returns the whole IN predicate text for a custom-prefixed field; the caller then binds every
	 * value in order.
	 */
	protected abstract String custFieldSqlForIn(String fieldName, Object values);

	/**
	 * Compiles the pattern on each call and requires the whole string to match.
	 */
	private boolean verifyRegEx(String regEx, String inspectedStr) {
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(inspectedStr);
		return matcher.matches();
	}
}
