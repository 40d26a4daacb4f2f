/*
 * Runs SQL through a DbUtils QueryRunner for the DAO layer. The public select and update calls
 * fill in default options, let the dialect parse the statement and its parameters into a
 * DWSqlInfo, and pass it to a protected inner method. Each inner method may rewrite the SQL to
 * encrypt or decrypt the columns named in the options, then runs it under a StopWatch and wraps
 * any failure in ExecuteException. In a finally block it logs the statement and its parameters.
 * That logging also adds the statement, parameters and elapsed time to a per-request operation log
 * when that log's flags turn SQL collection on.
 */
package com.drarenor.app.dao.basic;

import com.obnenia.component.dao.api.DaoRequestContextProvider;
import com.drarenor.app.dao.DWBatchDataRowSqlInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.dbutils.DecryptColumnType;
import com.drarenor.app.dao.dbutils.SqlColumnCryptoOperation;
import com.drarenor.app.dao.dbutils.SqlColumnCryptoUtil;
import com.drarenor.app.dao.dialect.DWMySQLDialect;
import com.drarenor.app.dao.dialect.DWSQLDialect;
import com.drarenor.app.dao.filter.DWResultSetFilterChain;
import com.drarenor.app.dao.filter.IDWResultSetFilter;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.data.exceptions.DWDaoExceptionHandler;
import com.drarenor.app.data.exceptions.ExecuteException;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.sf.jsqlparser.JSQLParserException;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.dbutils.DWQueryTimeoutQueryRunner;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DWBasicDaoImpl implements DWBasicDao {
	private static Log log = LogFactory.getLog(DWBasicDaoImpl.class);

	/**
	 * The single runner used for every statement; only the constructor sets it.
	 */
	private QueryRunner queryRunner;
	private DWSQLDialect dialect;
	private DWDaoProperties properties;
	private IDWResultSetFilter resultSetFilter;

	public DWBasicDaoImpl(QueryRunner queryRunner) {
		this.queryRunner = queryRunner;
	}

	@Override
	public QueryRunner getQueryRunner() {
		return getQueryRunner(null);
	}

	@Override
	public QueryRunner getQueryRunner(IDWSQLOptions option) {
		
		return this.queryRunner;
	}

	public void setDialect(DWSQLDialect dialect) {
		// A null dialect is rejected here, so only getDialect's lazy default can fill the field.
		if (dialect != null)
			this.dialect = dialect;
		else
			throw new IllegalArgumentException("dialect is null!");
	}

	@Override
	public DWSQLDialect getDialect() {
		// Falls back to a MySQL dialect the first time it is read without a prior setDialect call,
		// and keeps that instance.
		if (this.dialect == null)
			this.dialect = new DWMySQLDialect();
		return this.dialect;
	}

	public void setProperties(DWDaoProperties properties) {
		this.properties = properties;
	}
	@Override
	public DWDaoProperties getProperties() {
		return this.properties;
	}

	public void setDWResultSetFilter(IDWResultSetFilter resultSetFilter) {
		this.resultSetFilter = resultSetFilter;
	}

	public IDWResultSetFilter getDWResultSetFilter() {
		// With no filter set, an empty chain is created once and reused, so doFilter in innerQuery
		// always has a target.
		if (this.resultSetFilter == null) {
			this.resultSetFilter = new DWResultSetFilterChain(new ArrayList<IDWResultSetFilter>());
		}
		return this.resultSetFilter;
	}

	@Override
	public List<Map<String, Object>> select(String statement, Object... params) {
		return select(null, statement, params);
	}

	@Override
	public List<Map<String, Object>> select(IDWSQLOptions option, String statement, Object... params) {
		if (option == null) {
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		}
		// Management fields are switched off for selects only; update passes its option through
		// unchanged.
		option = DWDataSetOperationOptionBuilder.disabledManagementFields(option);

		DWSqlInfo sqlInfo = getDialect().parse(option, statement, params);
		return innerQuery(sqlInfo, new MapListHandler(), option);
	}

	@Override
	public int update(String statement, Object... params) {
		return update(null, statement, params);
	}

	@Override
	public int update(IDWSQLOptions option, String statement, Object... params) {
		if (option == null) {
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		}

		DWSqlInfo sqlInfo = getDialect().parse(option, statement, params);
		return innerUpdate(sqlInfo, option);
	}
	
	/**
	 * Core query path shared by select and any subclass; the handler decides the result type, and
	 * the result passes through the result-set filter before it is returned.
	 */
	protected <T> T innerQuery(DWSqlInfo sqlInfo, ResultSetHandler<T> resultSetHandler, IDWSQLOptions option) {
		Object[] params = sqlInfo.getParameters();
		T result = null;
		if (option == null) {
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		}
		
		long costTime = 0l;
		StopWatch stopWatch = null;
		try {
			String sql = sqlInfo.getSql();

			// A missing decrypt map defaults to empty, which makes the condition below false and
			// leaves the SQL as parsed.
			Map<String, DecryptColumnType> currentDecryptColumnMap = option
					.get(DWSQLOptionsBuilder.OPTION_DECRYPT, new HashMap<>());
			boolean usePrivateCryptoKey = option.get(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY, false);
			boolean forceSelectDecryptColumnAlias = option
					.get(DWSQLOptionsBuilder.OPTION_FORCE_SELECT_DECRYPT_COLUMN_ALIAS, false);

			// The lambdas read effectively-final copies of the option values; the rewrite only
			// runs when at least one decrypt column is configured.
			String newSql = applyCryptoIfPresent(sqlInfo, () -> currentDecryptColumnMap.size() != 0,
					() -> SqlColumnCryptoUtil.applyDecryptToQuery(sql, currentDecryptColumnMap, usePrivateCryptoKey,
							forceSelectDecryptColumnAlias));

			QueryRunner queryRunner = getQueryRunner(option);
			stopWatch = StopWatch.createStarted();
			
			// The timeout-aware runner also receives the option, presumably to read its timeout
			// settings, while a plain runner gets only SQL and parameters.
			if (queryRunner instanceof DWQueryTimeoutQueryRunner) {
				result = ((DWQueryTimeoutQueryRunner) queryRunner).query(newSql, resultSetHandler, option, params);
			} else{
				result = queryRunner.query(newSql, resultSetHandler, params);
			}

			// Filtering happens after the query and before return, so a filter failure still
			// reaches the finally block and is logged with its timing.
			getDWResultSetFilter().doFilter(result, option);
			return result;
		} catch (JSQLParserException | NoSuchAlgorithmException | UnsupportedEncodingException | NoSuchFieldException
				| SecurityException | IllegalArgumentException | IllegalAccessException e) {
			// IllegalArgumentException is unchecked, so any one thrown inside this try, including
			// from the runner, is also wrapped in ExecuteException.
			logStackTrace(e);
			throw new ExecuteException(e);
		} catch (SQLException se) {
			logStackTrace(se);

			// 處理SQLException 是否有例外處理類別
			se = DWDaoExceptionHandler.handle(properties, se);

			throw new ExecuteException(se);
		} finally {
			// The watch is null when a failure occurs before the runner is obtained; costTime then
			// stays 0, yet the statement is still logged.
			if (null != stopWatch && !stopWatch.isStopped()) {
				stopWatch.stop();
				costTime = stopWatch.getTime();
			}
			logSqlExecutingInfo(option, sqlInfo, costTime);
		}
	}
	
	/**
	 * Same flow as innerQuery, but with encryption applied to the columns of an INSERT or UPDATE,
	 * and it returns the affected row count.
	 */
	protected int innerUpdate(DWSqlInfo sqlInfo, IDWSQLOptions option) {
		int result = 0;
		Object[] params = sqlInfo.getParameters();
		if (option == null)
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		
		long costTime = 0l;
		StopWatch stopWatch = null;
		try {
			QueryRunner queryRunner = null;

			String sql = sqlInfo.getSql();
			Set<String> encryptColumnNameSet = option.get(DWSQLOptionsBuilder.OPTION_ENCRYPT, new HashSet<>());
			boolean usePrivateCryptoKey = option.get(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY,
					Boolean.valueOf(false));

			String newSql = applyCryptoIfPresent(sqlInfo, () -> encryptColumnNameSet.size() != 0,
					() -> SqlColumnCryptoUtil.applyEncryptToInsertOrUpdate(sql, encryptColumnNameSet,
							usePrivateCryptoKey));

			queryRunner = getQueryRunner(option);
			stopWatch = StopWatch.createStarted();
			
			// As in innerQuery, only the timeout-aware runner receives the option.
			if (queryRunner instanceof DWQueryTimeoutQueryRunner) {
				result = ((DWQueryTimeoutQueryRunner) queryRunner).update(newSql, option, params);
			} else{
				result = queryRunner.update(newSql, params);
			}


		} catch (NoSuchAlgorithmException | UnsupportedEncodingException | JSQLParserException | NoSuchFieldException
				| SecurityException | IllegalArgumentException | IllegalAccessException e) {
			logStackTrace(e);
			throw new ExecuteException(e);
		} catch (SQLException se) {
			logStackTrace(se);

			// 處理SQLException 是否有例外處理類別
			se = DWDaoExceptionHandler.handle(properties, se);
					
			throw new ExecuteException(se);
		}  finally {
			if (null != stopWatch && !stopWatch.isStopped()) {
				stopWatch.stop();
				costTime = stopWatch.getTime();
			}
			logSqlExecutingInfo(option, sqlInfo, costTime);
		}
		return result;
	}
	
	/**
	 * Runs one statement with many parameter rows; each array element is the update count for one
	 * row.
	 */
	protected int[] innerBatch(DWBatchDataRowSqlInfo batchSqlInfo, IDWSQLOptions option) {
		int[] batchResult = new int[] {};
		if (option == null)
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		
		long costTime = 0l;
		StopWatch stopWatch = null;
		try {
			QueryRunner queryRunner = null;
			String sql = batchSqlInfo.getSql();
			Set<String> encryptColumnNameSet = option.get(DWSQLOptionsBuilder.OPTION_ENCRYPT, new HashSet<>());
			boolean usePrivateCryptoKey = option.get(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY,
					Boolean.valueOf(false));

			String newSql = applyCryptoIfPresent(batchSqlInfo, () -> encryptColumnNameSet.size() != 0,
					() -> SqlColumnCryptoUtil.applyEncryptToInsertOrUpdate(sql, encryptColumnNameSet,
							usePrivateCryptoKey));

			queryRunner = getQueryRunner(option);
			stopWatch = StopWatch.createStarted();
			
			// The batch call takes no option argument, whatever the runner's subtype.
			batchResult = queryRunner.batch(newSql, batchSqlInfo.getBatchParameters());
			
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException | JSQLParserException | NoSuchFieldException
				| SecurityException | IllegalArgumentException | IllegalAccessException e) {
			logStackTrace(e);
			throw new ExecuteException(e);
		} catch (SQLException se) {
			logStackTrace(se);

			// 處理SQLException 是否有例外處理類別
			se = DWDaoExceptionHandler.handle(properties, se);
					
			throw new ExecuteException(se);
		}  finally {
			if (null != stopWatch && !stopWatch.isStopped()) {
				stopWatch.stop();
				costTime = stopWatch.getTime();
			}
			logSqlExecutingInfo(option, batchSqlInfo, costTime);
		}
		return batchResult;
	}
	
	/**
	 * Runs an insert and returns the generated keys, one map per inserted row, as DbUtils reads
	 * them with MapListHandler.
	 */
	protected List<Map<String, Object>> innerInsert(DWSqlInfo sqlInfo, IDWSQLOptions option) {
		if (option == null)
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		
		List<Map<String, Object>> result;
		long costTime = 0l;
		StopWatch stopWatch = null;
		try {

			String sql = sqlInfo.getSql();
			Set<String> encryptColumnNameSet = option.get(DWSQLOptionsBuilder.OPTION_ENCRYPT, new HashSet<>());
			boolean usePrivateCryptoKey = option.get(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY,
					Boolean.valueOf(false));

			String newSql = applyCryptoIfPresent(sqlInfo, () -> encryptColumnNameSet.size() != 0,
					() -> SqlColumnCryptoUtil.applyEncryptToInsertOrUpdate(sql, encryptColumnNameSet,
							usePrivateCryptoKey));

			QueryRunner queryRunner = getQueryRunner(option);
			stopWatch = StopWatch.createStarted();
			// Parameters are read from sqlInfo after the crypto step, which rewrites only the SQL
			// text.
			result = queryRunner.insert(newSql, new MapListHandler(), sqlInfo.getParameters());
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException | JSQLParserException | NoSuchFieldException
				| SecurityException | IllegalArgumentException | IllegalAccessException e) {
			logStackTrace(e);
			throw new ExecuteException(e);
		} catch (SQLException se) {
			logStackTrace(se);

			// 處理SQLException 是否有例外處理類別
			se = DWDaoExceptionHandler.handle(properties, se);
					
			throw new ExecuteException(se);
		}  finally {
			if (null != stopWatch && !stopWatch.isStopped()) {
				stopWatch.stop();
				costTime = stopWatch.getTime();
			}
			logSqlExecutingInfo(option, sqlInfo, costTime);
		}
		return result;
	}
	
	/**
	 * Batch variant of innerInsert: one statement, many parameter rows, with generated keys
	 * collected for all rows.
	 */
	protected List<Map<String, Object>> innerInsertBatch(DWBatchDataRowSqlInfo batchSqlInfo, IDWSQLOptions option) {
		if (option == null)
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		
		List<Map<String, Object>> result;
		long costTime = 0l;
		StopWatch stopWatch = null;
		try {

			String sql = batchSqlInfo.getSql();
			Set<String> encryptColumnNameSet = option.get(DWSQLOptionsBuilder.OPTION_ENCRYPT, new HashSet<>());
			boolean usePrivateCryptoKey = option.get(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY,
					Boolean.valueOf(false));

			String newSql = applyCryptoIfPresent(batchSqlInfo, () -> encryptColumnNameSet.size() != 0,
					() -> SqlColumnCryptoUtil.applyEncryptToInsertOrUpdate(sql, encryptColumnNameSet,
							usePrivateCryptoKey));

			QueryRunner queryRunner = getQueryRunner(option);
			stopWatch = StopWatch.createStarted();
			result = queryRunner.insertBatch(newSql, new MapListHandler(), batchSqlInfo.getBatchParameters());
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException | JSQLParserException | NoSuchFieldException
				| SecurityException | IllegalArgumentException | IllegalAccessException e) {
			logStackTrace(e);
			throw new ExecuteException(e);
		} catch (SQLException se) {
			logStackTrace(se);

			// 處理SQLException 是否有例外處理類別
			se = DWDaoExceptionHandler.handle(properties, se);
					
			throw new ExecuteException(se);
		}  finally {
			if (null != stopWatch && !stopWatch.isStopped()) {
				stopWatch.stop();
				costTime = stopWatch.getTime();
			}
			logSqlExecutingInfo(option, batchSqlInfo, costTime);
		}
		return result;
	}

	/**
	 * Sends the full stack trace to the error log as a single message.
	 */
	protected void logStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		String stackTrace = sw.toString();
		log.error(stackTrace);
	}

	/**
	 * Builds a readable parameter list. For example, params {5, null} give "5(Integer),
	 * null(Unknown)", because appending a null Object writes "null".
	 */
	protected void logSqlExecutingInfo(IDWSQLOptions option, DWSqlInfo sqlInfo, final long costTime) {

		StringBuilder parameterInfo = new StringBuilder();
		Object[] parameters = sqlInfo.getParameters();

		int seq = 0;
		int count = parameters.length;
		for (Object p : parameters) {
			parameterInfo.append(p);
			if (p == null) {
				parameterInfo.append("(Unknown)");
			} else {
				parameterInfo.append("(").append(p.getClass().getSimpleName()).append(")");
			}

			// The pre-increment compares the one-based position to the count, so no separator
			// follows the last value.
			if (++seq != count)
				parameterInfo.append(", ");
		}

		if (log.isDebugEnabled()) {
			log.debug("[SQL.statement]" + sqlInfo.getSql());
			log.debug("[SQL.params]" + parameterInfo.toString());
		}

		// 收集資料庫操作 作業的Sql訊息
		operateSqlLogCollector(costTime, option, sqlInfo.getSql(), parameters);
	}

	/**
	 * The static type DWBatchDataRowSqlInfo makes the batch callers pick this overload. It labels
	 * each row and flattens all values into one array for the collector.
	 */
	protected void logSqlExecutingInfo(IDWSQLOptions option, DWBatchDataRowSqlInfo batchSqlInfo, final long costTime) {
		StringBuilder parameterInfo = new StringBuilder();
		List<List<Object>> batchRowParameters = batchSqlInfo.getBatchParametersAsList();
		List<Object> totalParameters = new ArrayList<Object>();

		int rowNo = 1;
		int seq = 0;
		int count = 0;

		// Example: rows [1,"a"] and [2,"b"] give "[row=1]1(Integer), a(String)[row=2]2(Integer),
		// b(String)" and totalParameters [1, a, 2, b].
		for (List<Object> batchRowParameter : batchRowParameters) {
			seq = 0;
			count = batchRowParameter.size();
			parameterInfo.append("[row=" + rowNo + "]");

			for (Object p : batchRowParameter) {
				totalParameters.add(p);
				parameterInfo.append(p);
				if (p == null) {
					parameterInfo.append("(Unknown)");
				} else {
					parameterInfo.append("(").append(p.getClass().getSimpleName()).append(")");
				}

				if (++seq != count)
					parameterInfo.append(", ");
			}

			rowNo++;
		}

		if (log.isDebugEnabled()) {
			log.debug("[SQL.statement]" + batchSqlInfo.getSql());
			log.debug("[SQL.params]" + parameterInfo.toString());
		}

		// 收集資料庫操作 作業的Sql訊息
		operateSqlLogCollector(costTime, option, batchSqlInfo.getSql(), totalParameters.toArray());
	}
	
	/**
	 * 將dao執行sql資訊放到operateLogMap內的sqlMap
	 * sqlMap資料項目規格如下：
	 * key 從sqlMap.size()+1作為流水號, value 為Map<String, Object>型別
	 * 使用者執行的單行SQL相關資訊內容說明如下：
	 * statement:該行SQL語句 
	 * costTime:該行SQL語句 執行計時 (以毫秒為單位)
	 * parameters:該行SQL語句對應的參數值內容
	 */
	@SuppressWarnings("deprecation")
	private  void operateSqlLogCollector(long costTime, IDWSQLOptions dwSqlOption, String sql, Object... params) {
		boolean mergedLogBasicEnabled = false; // 是否紀錄操作記錄資訊
		boolean mergedLogSqlEnabled = false; // 是否紀錄sql資訊
		
		// The provider is fetched from the Spring context on every call, so a bean with this name
		// must be registered.
		DaoRequestContextProvider requestContextProvider = (DaoRequestContextProvider) SpringContextUtils.getBean(DaoRequestContextProvider.BEAN_NAME);
		
		Map<String,Object> operateLogMap = requestContextProvider.getOperateLog();//取得request context內operateLog參數的資訊
		// 只有在operateLogMap內有設定紀錄操作日誌相關參數時 方才進行綜整結果的處理
		if(MapUtils.isNotEmpty(operateLogMap) && operateLogMap.containsKey("isLogRecord")&&operateLogMap.containsKey("isLogSqlRecord")) {
			
			// Both flags are read only when both keys are present; a key that is missing leaves
			// both false, so nothing is collected.
			mergedLogBasicEnabled = (Boolean) operateLogMap.get("isLogRecord");//是否開啟操作日誌訊息紀錄功能
			mergedLogSqlEnabled =(Boolean) operateLogMap.get("isLogSqlRecord");//是否進行執行sql資訊的收集
			
			// (1) mergedLogBasicEnabled=true 為必要條件
			// (2) mergedLogSqlEnabled=true為必要條件
			// (3) SQL語句本身記載或不記載 在於option設定OPTION_LOG_OPERATION_ENABLED=true(預設) 或 false
			if (mergedLogBasicEnabled && mergedLogSqlEnabled) {

				boolean dataSetOptionLogSqlEnabled = false;// DataSetOption:是否紀錄SQL語句訊息

				boolean daoOptionValueOfOperateLogEnabled = true;//沒有指定就是預設為true

				// Every caller in this class passes a non-null option, because the inner methods
				// replace null with a default first.
				if (dwSqlOption != null) {
					
					//從option對象物件中取出是否啟用日誌SQL紀錄功能 如果是null表示沒有對操作日誌進行設定,就預設為true
					daoOptionValueOfOperateLogEnabled =BooleanUtils.toBooleanDefaultIfNull(dwSqlOption.get(DWSQLOptionsBuilder.OPTION_LOG_OPERATION_ENABLED), true);
					
					//綜整設定
					dataSetOptionLogSqlEnabled = daoOptionValueOfOperateLogEnabled;
					
				} else {
					dataSetOptionLogSqlEnabled = true;
				}

				if (dataSetOptionLogSqlEnabled) {
					
					Map<String, Object> currentSqlMap = new HashMap<String, Object>();
					currentSqlMap.put("statement", sql);//sql語句
					currentSqlMap.put("parameters", Arrays.asList(params));//sql語句代入參數值內容
					currentSqlMap.put("costTime", costTime);//執行sql語句花費的時間
					
					Map<Integer, Object> logRecordSqlMap =(Map<Integer, Object>) operateLogMap.get("sqlMap");//已收集的sql資訊
									
					// Keys run on from the current size: with two entries already stored, the new
					// entry gets key 3. A missing or empty map is replaced with a new one,
					// starting at 1.
					if(MapUtils.isNotEmpty(logRecordSqlMap)) {
						logRecordSqlMap.put(logRecordSqlMap.size()+1, currentSqlMap);
					}else{
						logRecordSqlMap = new HashMap<Integer, Object>();
						logRecordSqlMap.put(1, currentSqlMap);
						operateLogMap.put("sqlMap", logRecordSqlMap);
					}														
				}
				
				if (log.isDebugEnabled()) {
					log.debug(String.format(
							"dataSetOptionLogSqlEnabled=%b (mergedLogBasicEnabled=%b, mergedLogSqlEnabled=%b, daoOptionValueOfOperateLogEnabled=%s !)"
							, dataSetOptionLogSqlEnabled, mergedLogBasicEnabled,
							mergedLogSqlEnabled,daoOptionValueOfOperateLogEnabled));
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug(String.format("mergedLogBasicEnabled=%b mergedLogSqlEnabled=%b "
							, mergedLogBasicEnabled, mergedLogSqlEnabled));
				}
			}
			
		}
	}

	/**
	 * Returns the SQL unchanged when the condition is false. Otherwise it runs the crypto
	 * operation and stores its output back into the passed object as well as returning it.
	 */
	private String applyCryptoIfPresent(DWSqlInfo sqlInfo, BooleanSupplier condition, SqlColumnCryptoOperation sqlColumnCryptoOperation) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException, NoSuchAlgorithmException, UnsupportedEncodingException, JSQLParserException {
	    String sql = sqlInfo.getSql();
	    if (!condition.getAsBoolean()) {
	        return sql;
	    }
	    
	    String newSql = sqlColumnCryptoOperation.applyToSql();
	    
	    // getDeclaredField looks only at DWSqlInfo itself, so batch infos, passed here as
	    // DWSqlInfo, are also updated through that class's field; a missing field throws
	    // NoSuchFieldException, which callers wrap in ExecuteException.
	    Field sqlField = DWSqlInfo.class.getDeclaredField("sql");
	    sqlField.setAccessible(true);
	    sqlField.set(sqlInfo, newSql);
	    
	    return newSql;
	}

}
