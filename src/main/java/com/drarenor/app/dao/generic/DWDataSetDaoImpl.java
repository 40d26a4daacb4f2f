package com.drarenor.app.dao.generic;

import com.drarenor.app.dao.DWBatchDataRowSqlInfo;
import com.drarenor.app.dao.DWDataRowSqlInfo;
import com.drarenor.app.dao.DWDataSetSqlInfo;
import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPaginationQueryResult;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.basic.DWDataSetOperationOptionBuilder;
import com.drarenor.app.dao.constraint.DWDeleteConstraint;
import com.drarenor.app.data.DWCascadeDeletingInfo;
import com.drarenor.app.data.DWCascadeQueryInfo;
import com.drarenor.app.data.DWDataOptimisticLockingInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowCondition;
import com.drarenor.app.data.DWDataRowInfoUtils;
import com.drarenor.app.data.DWDataRowState;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.data.exceptions.DWDataOptimisticLockingException;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;
import com.drarenor.app.metadata.rdbms.DWRdbmsRelationshipAttribute;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DataSet Operation Implements
 * 
 */
public class DWDataSetDaoImpl extends DWGenericDaoImpl implements DWDataSetDao {
	private static Log log = LogFactory.getLog(DWDataSetDaoImpl.class);

	/**
	 * Default value of dataRow should update from metadata's default value or not
	 * by default:FALSE
	 */
	private boolean insertDefaultValueFromMetadata = false;

	/**
	 * Default value of updated dataRow should update from metadata's default value or not
	 * by default:FALSE
	 */
	private boolean updateDefaultValueFromMetadata = false;

	/**
	 * By default, when queryInfo is a DWPagableQueryInfo, query
	 * pagination by DWDataRow though call selectWithPage(pagableQueryInfo, sql);
	 */
	private boolean queryPaginationByObjectEnabled = true;

	public DWDataSetDaoImpl(QueryRunner queryRunner) {
		super(queryRunner);
	}

	/**
	 * Default value of dataRow should update from metadata's default value or not
	 * by default:FALSE
	 * 
	 * @param insertDefaultValueFromMetadata
	 */
	public void setInsertDefaultValueFromMetadata(boolean insertDefaultValueFromMetadata) {
		this.insertDefaultValueFromMetadata = insertDefaultValueFromMetadata;
	}

	/**
	 * Default value of updated dataRow should update from metadata's default value or
	 * not by default:FALSE
	 * 
	 * @param updateDefaultValueFromMetadata
	 */
	public void setUpdateDefaultValueFromMetadata(boolean updateDefaultValueFromMetadata) {
		this.updateDefaultValueFromMetadata = updateDefaultValueFromMetadata;
	}

	/**
	 * Query Pagination By Object Setting
	 * 
	 * void
	 */
	public void setQueryPaginationByObjectEnabled(boolean enabled) {
		this.queryPaginationByObjectEnabled = enabled;
	}

	/**
	 * <p>
	 * Description):根据MetaData查询DataSet(If not find data,return an Empty DataSet with
	 * table)
	 * </p>
	 * 
	 * @param queryInfo
	 * @return DWDataSet -查询结果
	 */
	@Override
	@Deprecated
	public DWDataSet select(DWQueryInfo queryInfo, String sql) {
		return select(queryInfo, sql, null);
	}

	/**
	 * <p>
	 * Description):根据MetaData查询DataSet(If not find data,return an Empty DataSet with
	 * table)
	 * </p>
	 * 
	 * @param queryInfo
	 * @return DWDataSet -查询结果
	 */
	@Override
	@Deprecated
	public DWDataSet select(DWQueryInfo queryInfo, String sql, DWDataSetOperationOption option) {
		if (null == option) {
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		}

		// 如果开启DWDataRow分页查询,且queryInfo为分页查询,则使用分页查询后返回Dataset;
		if (queryPaginationByObjectEnabled && queryInfo instanceof DWPagableQueryInfo) {
			DWPaginationQueryResult result = selectWithPage((DWPagableQueryInfo) queryInfo, sql, option);
			return result.getData();
		}

		// 增加构建DataTable的KeyInfo
		DWDataTableHandler dwDataTableHandler = new DWDataTableHandler(queryInfo);
		DWDataTable dataTable = select(queryInfo, sql, option, dwDataTableHandler);

		// Cascade select
		cascadeSelect(dataTable, option);
		return dataTable.getDataSet();
	}

	@Override
	public DWDataSet select(DWQueryInfo queryInfo) {
		return select(queryInfo,null,null);
	}

	@Override
	public DWDataSet select(DWQueryInfo queryInfo, DWDataSetOperationOption option) {
		return select(queryInfo,null,option);
	}

	/**
	 * Cascade Select
	 * 
	 * @param dataTable dataTable for cascade query
	 * @param option query option
	 */
	private void cascadeSelect(DWDataTable dataTable, DWDataSetOperationOption option) {
		String primaryTableName = dataTable.getName();

		List<DWCascadeQueryInfo> queryList = option.getCascadingQueryList();
		// Cascade lookups are skipped when no cascade is configured, so the table's metadata is
		// never loaded in that case.
		if (queryList.size() == 0)
			return;

		DWRdbmsMetadata metadata = DWMetadataContainer.get(primaryTableName, DWRdbmsMetadata.class);
		Collection<DWRdbmsRelationshipAttribute> relations = metadata
				.getAttributes(DWRdbmsRelationshipAttribute.class);

		// Find Primary Info in setting
		List<DWCascadeQueryInfo> cascadeList = queryList.stream()
				.filter(item -> primaryTableName.equals(item.getPrimary())).collect(Collectors.toList());

		for (DWCascadeQueryInfo cascadeTarget : cascadeList) {
			String referenceName = cascadeTarget.getReference();
			DWRdbmsRelationshipAttribute targetAttribute = relations.stream()
					.filter(attr -> attr.getDetailTableName().equals(referenceName)).findFirst().orElse(null);
			// A configured cascade reference that has no matching relationship in the primary
			// table's metadata stops the whole select.
			if (targetAttribute == null)
				throw new DWDataException(
						String.format("cascade Query reference(%s) is not found in metadata", referenceName));

			cascadeSelect(dataTable, cascadeTarget, targetAttribute, option);
		}
	}

	/**
	 * Perform cascade search for a single cascade target
	 * 
	 * @param dataTable        original DWDataTable object
	 * @param cascadeQueryInfo cascadeQueryInfo
	 * @param relation         Relationship between the two tables
	 * @param option           query option
	 */
	private void cascadeSelect(DWDataTable dataTable, DWCascadeQueryInfo cascadeQueryInfo,
			DWRdbmsRelationshipAttribute relation, DWDataSetOperationOption option) {
		DWQueryInfo userdefinedQueryInfo = cascadeQueryInfo.getQueryInfo();
		// One extra query runs per parent row, or two when a paged maximum sequence is requested,
		// so the cost grows with the number of parent rows.
		dataTable.getRows().stream().forEach(row -> {
			boolean isPagableQueryInfo = userdefinedQueryInfo instanceof DWPagableQueryInfo;
			// Create new queryInfo for each row
			DWQueryInfo rowQueryInfo = isPagableQueryInfo ? new DWPagableQueryInfo() : new DWQueryInfo();
			// 保留分页信息
			if (isPagableQueryInfo) {
				DWPagableQueryInfo userdefinedPagableQueryInfo = (DWPagableQueryInfo) userdefinedQueryInfo;
				DWPagableQueryInfo rowPagableQueryInfo = (DWPagableQueryInfo) rowQueryInfo;
				rowPagableQueryInfo.setPageSize(userdefinedPagableQueryInfo.getPageSize());
				rowPagableQueryInfo.setPageNumber(userdefinedPagableQueryInfo.getPageNumber());
			}

			addRelationConditions(row, relation, rowQueryInfo);
			rowQueryInfo.getOrderfields().addAll(userdefinedQueryInfo.getOrderfields());
			for (Object userdefinedQueryInfoSelectObject : userdefinedQueryInfo.getSelectObjects()) {
				rowQueryInfo.addSelectField((String) userdefinedQueryInfoSelectObject);
			}

			// copy filter condition to the queryInfo
			if (userdefinedQueryInfo.getCondition() != null) {
				DWQueryCondition userDefinedCondition = userdefinedQueryInfo.getCondition().clone();
				// The user condition is cloned before it is added, so the shared cascade setting
				// is not changed from one row to the next.
				rowQueryInfo.getCondition().addCondition(userDefinedCondition);
			}

			String relationTableName = relation.getDetailTableName();

			boolean autoCalculateMaxSeq = option.isCalculateMaxSeqEnabled()
					&& option.getCalculateMaxSeqFieldName() != null && !option.getCalculateMaxSeqFieldName().isEmpty();

			if (autoCalculateMaxSeq) {
				DWRdbmsMetadata relationTableMetadata = DWMetadataContainer.get(relationTableName,
						DWRdbmsMetadata.class);
				// The max-sequence lookup is dropped when the detail table has no such field. This
				// avoids building a max() query on a missing column.
				if (!relationTableMetadata.hasField(option.getCalculateMaxSeqFieldName())) {
					autoCalculateMaxSeq = false;
				}
			}
			try {
				rowQueryInfo.setTableName(relation.getDetailTableName());

				DWDataSet referenceDataset = null;

				// 级联查询返回信息
				if (isPagableQueryInfo) {
					DWPaginationQueryResult paginationResult = selectWithPage((DWPagableQueryInfo) rowQueryInfo,
							option);
					referenceDataset = paginationResult.getDataSet();

					// 将子级分页信息更新到 primaryRow的子级table结构中
					DWDataRowInfoUtils.setChildPageInfo(row, relation.getDetailTableName(), paginationResult);

					// 查询子级的最大单号(子级分页返回为设置的分页，如下所示，同步返回最大序号可知晓子级共有多少数据)
					if (autoCalculateMaxSeq) {
						DWQueryInfo queryMaxSqlInfo = new DWQueryInfo();
						queryMaxSqlInfo.setTableName(relation.getDetailTableName());
						queryMaxSqlInfo.setSelectFields("max(" + option.getCalculateMaxSeqFieldName() + ") as maxSeq");

						addRelationConditions(row, relation, queryMaxSqlInfo);

						DWDataRow maxRow = selectOne(queryMaxSqlInfo, option);
						Object maxSeqSourceValue = maxRow.get("maxSeq");
						// A null max (no child rows) counts as 0. A value that is not numeric
						// throws NumberFormatException.
						long maxSeq = maxSeqSourceValue == null ? 0 : Long.parseLong(maxSeqSourceValue.toString());

						DWDataRowInfoUtils.setChildSeqInfo(row, relation.getDetailTableName(),
								option.getCalculateMaxSeqFieldName(), maxSeq);
					}
				} else {
					referenceDataset = select(rowQueryInfo, null , option);

					// 子级非分页返回时，同步返回子级最大单号
					if (autoCalculateMaxSeq) {
						long maxSeq = getMaxSeqInTable(referenceDataset.getTable(relationTableName),
								option.getCalculateMaxSeqFieldName());
						DWDataRowInfoUtils.setChildSeqInfo(row, relationTableName,
								option.getCalculateMaxSeqFieldName(), maxSeq);
					}
				}

				row.set(relation.getDetailTableName(), referenceDataset);
			} catch (Exception e) {
				logStackTrace(e);
				// Checked failures are wrapped in a RuntimeException because the forEach lambda
				// cannot throw them.
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * 获取dataTable中最大的单号
	 * 
	 * @param table        dataTable
	 * @param seqFieldName 单号字段
	 * @return long 最大的单号
	 */
	private long getMaxSeqInTable(DWDataTable table, String seqFieldName) {
		long maxSeq = 0;
		long seqLongValue = 0;
		Object seqValue;
		for (DWDataRow row : table.getRows()) {
			seqValue = row.get(seqFieldName);
			if (seqValue == null)
				continue;
			seqLongValue = Long.parseLong(seqValue.toString());
			if (maxSeq < seqLongValue) {
				maxSeq = seqLongValue;
			}
		}
		return maxSeq;
	}

	/**
	 * Add Relation Conditions
	 * 
	 * @param primaryRow         Object to search for additional filter conditions.
	 * @param relationAttribute  Filter Expression
	 * @param referenceQueryInfo Add a filter expression to this queryInfo;
	 */
	private void addRelationConditions(DWDataRow primaryRow, DWRdbmsRelationshipAttribute relationAttribute,
			DWQueryInfo referenceQueryInfo) {
		// Relationship between Multiple Keys
		Map<String, String> joinColumns = relationAttribute.getJoinColumns();
		String primaryField;
		String referenceField;
		Object value;

		for (Map.Entry<String, String> item : joinColumns.entrySet()) {
			primaryField = item.getKey();
			referenceField = item.getValue();

			// Build Condition according to Primary Object Value
			value = primaryRow.get(primaryField);
			// Each join column pair maps a parent field to a child field. For example, {id ->
			// order_id} adds order_id = row.id to the query. A null parent value is still passed
			// through.
			referenceQueryInfo.addEqualInfo(referenceField, value);
		}
	}

	/**
	 * <p>
	 * Description):根据queryInfo查询符合条件的数据行.
	 * </p>
	 * 
	 * @param queryInfo
	 * @return 符合queryInfo中查询条件的数据行,数据库中未匹配到的返回为null;
	 */
	@Override
	@Deprecated
	public DWDataRow selectOne(DWQueryInfo queryInfo, String sql) {
		return selectOne(queryInfo, sql, null);
	}

	/**
	 * <p>
	 * Description):根据queryInfo查询符合条件的数据行.
	 * </p>
	 * 
	 * @param queryInfo
	 * @return 符合queryInfo中查询条件的数据行,数据库中未匹配到的返回为null;
	 */
	@Override
	@Deprecated
	public DWDataRow selectOne(DWQueryInfo queryInfo, String sql, DWDataSetOperationOption option) {
		DWDataSet dataset = select(queryInfo, sql, option);
		DWDataTable primaryTable = dataset.getTables().getPrimaryTable();
		int size = primaryTable.getRows().size();
		// More than one row is an error (code 13015), not a choice of the first row. No rows
		// returns null.
		if (size > 1) {
			throw new DWDataException("13015", "There are more than one row in dataset!");
		} else if (size == 0) {
			return null;
		}
		return primaryTable.getRow(0);
	}

	@Override
	public DWDataRow selectOne(DWQueryInfo queryInfo) {
		DWDataSetOperationOption option = null;
		return selectOne(queryInfo, option);
	}

	@Override
	public DWDataRow selectOne(DWQueryInfo queryInfo, DWDataSetOperationOption option) {
		String sql = null;
		return selectOne(queryInfo, sql, option);
	}

	/**
	 * <p>
	 * Description):根据queryInfo分页查询符合条件的数据.
	 * </p>
	 * 
	 * @param pagableQueryInfo
	 * @return DWPaginationQueryResult 分页查询结果
	 */
	@Override
	@Deprecated
	public DWPaginationQueryResult selectWithPage(DWPagableQueryInfo pagableQueryInfo, String sql) {
		return selectWithPage(pagableQueryInfo, sql, (DWDataSetOperationOption) null);
	}

	/**
	 * Select Paging Data
	 * 
	 * @param pagableQueryInfo query information with pagination
	 * @return DWPaginationQueryResult query results
	 */
	@Override
	@Deprecated
	public DWPaginationQueryResult selectWithPage(DWPagableQueryInfo pagableQueryInfo, String sql,
			DWDataSetOperationOption option) {
		if (null == option) {
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		}

		// The total count is taken before the page is fetched, so the two may differ if the table
		// changes in between.
		int totalCount = selectTotalCount(pagableQueryInfo, sql, option);

		// 增加构建DataTable的KeyInfo
		DWDataTableHandler dwDataTableHandler = new DWDataTableHandler(pagableQueryInfo);
		DWDataTable dataTable = selectWithPage(pagableQueryInfo, sql, option, dwDataTableHandler);
		cascadeSelect(dataTable, option);
		DWDataSet dataset = dataTable.getDataSet();

		DWPaginationQueryResult paginationQueryResult = new DWPaginationQueryResult(pagableQueryInfo.getPageSize(),
				totalCount);
		paginationQueryResult.setCurrentPage(pagableQueryInfo.getPageNumber(), dataset);
		return paginationQueryResult;
	}

	@Override
	public DWPaginationQueryResult selectWithPage(DWPagableQueryInfo pagableQueryInfo) {
		return selectWithPage(pagableQueryInfo,null,null);
	}

	@Override
	public DWPaginationQueryResult selectWithPage(DWPagableQueryInfo pagableQueryInfo, DWDataSetOperationOption option) {
		return selectWithPage(pagableQueryInfo,null,option);
	}

	/**
	 * <p>
	 * Description):执行DataSet中的增加、删除、更新操作.
	 * </p>
	 * 
	 * @param dataset 要提交数据的DWDataSet
	 * @return 执行结果(注: 当行执行批量操作时,返回的行数为 -2)
	 */
	@Override
	public DWSQLExecutionResult execute(DWDataSet dataset) {
		return execute(dataset, null);
	}

	/**
	 * <p>
	 * Description):执行DataSet中的增加、删除、更新操作.
	 * </p>
	 * 
	 * @param dataset 要提交数据的DWDataSet
	 * @return 执行结果(注: 当行执行批量操作时,返回的行数为 -2)
	 */
	@Override
	public DWSQLExecutionResult execute(DWDataSet dataset, DWDataSetOperationOption option) {

		if (null == dataset) {
			throw new IllegalArgumentException("dataset cannot be null!!");
		}
		// Using Default Options
		if (option == null) {
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		}
		// The DAO-level default-value flags always override any values the caller put into the
		// option, because they are set after the option is created or received.
		option.set(DWSQLOptionsBuilder.OPTION_INSERT_DEFAULT_VALUE_FROM_METADATA, insertDefaultValueFromMetadata);
		option.set(DWSQLOptionsBuilder.OPTION_UPDATE_DEFAULT_VALUE_FROM_METADATA, updateDefaultValueFromMetadata);

		String tableName, operation = "";
		DWDataSetSqlInfo datasqlInfo = getDialect().parse(option, dataset);
		DWSQLExecutionResult resultInfo = new DWSQLExecutionResult();
		tableName = "";
		int index = -1;
		try {

			// Statements run in the order the dialect parsed them. index and tableName track the
			// current statement so a failure can be rethrown with the statement's position and
			// table.
			for (DWDataRowSqlInfo rowSqlInfo : datasqlInfo) {
				index++;
				operation = rowSqlInfo.getState();
				tableName = rowSqlInfo.getTableName();

				// 根据DataRowSate类型，执行相应的方法。
				switch (operation) {
				case DWDataRowState.CREATE_OPERATION:
					// Auto-increment values generated earlier in this loop are copied into the
					// columns of this row that reference them. Because of this, parent inserts
					// must come before child inserts.
					rowSqlInfo.updateAutoIncrementRefColumnValues(option);

					boolean returnGeneratedKeys = option.getTableStatementOption()
							.isReturnGeneratedKeys(tableName);

					int count;
					// Generated keys are fetched only when the table has an auto-increment field
					// and the option allows it for this table. Otherwise the plain affected-row
					// count is used.
					if (rowSqlInfo.getMetadata().getAutoIncrement() != null && returnGeneratedKeys) {
						List<Object> generatedKeys = insertReturnGeneratedKeys(rowSqlInfo, option);
						count = generatedKeys.size();
						resultInfo.addGeneratedKeys(tableName, generatedKeys);
					} else {
						count = insert(rowSqlInfo, option);
					}
					resultInfo.addInsertCount(tableName, count);
					break;
				case DWDataRowState.UPDATE_OPERATION:
					count = update(rowSqlInfo, option);
					resultInfo.addUpdateCount(tableName, count);
					break;
				case DWDataRowState.DELETE_OPERATION:
					DWDeleteConstraint deleteConstraint = new DWDeleteConstraint();
					// The constraint check and the cascading deletes both run before this row's
					// own delete, so detail rows are already gone when the parent row is removed.
					deleteConstraint.check(rowSqlInfo, option);
					cascadeDelete(option, rowSqlInfo, resultInfo);
					count = delete(rowSqlInfo, option);
					resultInfo.addDeleteCount(tableName, count);
					break;
				default:
					throw new DWDataException("13008", String.format("This Operation[%s] is unknown!", operation));
				}
				// persist() runs only after a statement succeeds, so a row whose statement threw
				// keeps its pending state.
				rowSqlInfo.persist();
			}
		} catch (DWDataException e) {
			// Data exceptions are rethrown together with the failing table, operation and
			// statement index. Any other exception is wrapped under code 13029.
			e.rethrow(e, tableName, operation, datasqlInfo, index);
		} catch (Exception e) {
			new DWDataException().rethrow("13029", e, tableName, operation, datasqlInfo, index);
		}
		return resultInfo;
	}

	public int insert(DWSqlInfo sqlInfo, DWDataSetOperationOption option) {
		int result = 0;
		if (sqlInfo instanceof DWBatchDataRowSqlInfo) {
			DWBatchDataRowSqlInfo batchSqlInfo = (DWBatchDataRowSqlInfo) sqlInfo;
			int[] batchResult = innerBatch(batchSqlInfo, option);

			// A first element of -2 is taken to mean the driver did not report per-row counts. The
			// whole insert then reports -2 instead of a sum, because summing the -2 values would
			// give a meaningless negative number.
			if (batchResult.length > 0 && batchResult[0] == -2) {
				// DB doesn't support batch return changed count.
				result = -2;
			} else {
				// get update result count
				result = Arrays.stream(batchResult).sum();
			}
		} else {
			result = innerUpdate(sqlInfo, option);
		}
		return result;
	}

	/**
	 * Insert Row Into Table ,Return Generated Keys
	 * 
	 * @param sqlInfo sqlInfo
	 * @return Generated Keys
	 */
	public List<Object> insertReturnGeneratedKeys(DWSqlInfo sqlInfo) {
		return insertReturnGeneratedKeys(sqlInfo, null);
	}

	/**
	 * Insert SqlInfo Row Into Table ,Return Generated Keys
	 * 
	 * @param sqlInfo sqlInfo
	 * @return Generated Keys
	 */
	public List<Object> insertReturnGeneratedKeys(DWSqlInfo sqlInfo, DWDataSetOperationOption options) {
		boolean isDataRowSqlInfo = sqlInfo instanceof DWDataRowSqlInfo;
		boolean isBatchDataRowSqlInfo = sqlInfo instanceof DWBatchDataRowSqlInfo;
		List<Map<String, Object>> insertResult;
		if (sqlInfo instanceof DWBatchDataRowSqlInfo) {
			DWBatchDataRowSqlInfo batchInfo = (DWBatchDataRowSqlInfo) sqlInfo;
			insertResult = innerInsertBatch(batchInfo, options);
		} else {
			insertResult = innerInsert(sqlInfo, options);
		}
		List<Object> generatedKeys = null;
		// A null result from the insert helpers becomes an empty list, so callers never need to
		// check for null.
		if (insertResult == null) {
			generatedKeys = Collections.emptyList();
		} else {
			generatedKeys = insertResult.stream()
					.map(i -> (i.values().size() > 0) ? i.values().iterator().next() : null)
					.collect(Collectors.toList());
		}
		if (isDataRowSqlInfo) {
			DWDataRowSqlInfo rowSqlInfo = (DWDataRowSqlInfo) sqlInfo;
			if (isBatchDataRowSqlInfo) {
				DWBatchDataRowSqlInfo batchInfo = (DWBatchDataRowSqlInfo) sqlInfo;
				batchInfo.setGeneratedKeys(generatedKeys);
			} else {
				// A single-row insert writes its only generated key back into the auto-increment
				// field. Several keys are an error unless the row has an insert-from source, and
				// an empty key list leaves the row unchanged.
				if (generatedKeys.size() == 1) {
					rowSqlInfo.getRow().set(rowSqlInfo.getMetadata().getAutoIncrement(), generatedKeys.get(0));
				} else if (generatedKeys.size() > 1) {
					if (DWDataRowCondition.getInsertFrom(rowSqlInfo.getRow()) == null) {
						throw new DWDataException("13011",
								String.format("This row(%s) generate more than one keys!", rowSqlInfo.getRow()));
					}
				}
			}
		}
		return generatedKeys;
	}

	/**
	 * Execute the update statement(return effect row count)
	 * 
	 * @param batchSqlInfo DWSqlInfo convert from dataset.
	 * @return update row count
	 */
	private int updateBatch(DWBatchDataRowSqlInfo batchSqlInfo, DWDataSetOperationOption options) {
		int[] result = new int[0];
		// use batch
		result = innerBatch(batchSqlInfo, options);

		// Update lockingInfo
		if (batchSqlInfo.hasLockingInfo()) {
			DWDataOptimisticLockingInfo lockingInfo;
			for (int i = 0; i < batchSqlInfo.getRowCount(); i++) {
				lockingInfo = batchSqlInfo.getLockingInfo(i);

				if (lockingInfo != null) {
					// With optimistic locking, every locked row must report exactly 1 affected
					// row. A count of 0 means the version changed; the driver's -2 "unknown" count
					// tells nothing either way and passes.
					if (result[i] != 1 && result[i] != -2) {
						throw new DWDataOptimisticLockingException(lockingInfo);
					}
				}
			}
		}

		// As in insert, a first element of -2 means the driver did not report per-row counts.
		if (result.length > 0 && result[0] == -2) {
			// DB doesn't support batch return changed count.
			return -2;
		}
		return Arrays.stream(result).sum();
	}

	/**
	 * Execute the update statement(return effect row count)
	 * 
	 * @param sqlInfo DWSqlInfo convert from dataset.
	 * @return update row count
	 */
	public int update(DWSqlInfo sqlInfo) {
		return update(sqlInfo, null);
	}

	/**
	 * Execute the update statement(return effect row count)
	 * 
	 * @param sqlInfo DWSqlInfo convert from dataset.
	 * @return update row count
	 */
	public int update(DWSqlInfo sqlInfo, DWDataSetOperationOption option) {
		if (sqlInfo instanceof DWBatchDataRowSqlInfo) {
			return updateBatch((DWBatchDataRowSqlInfo) sqlInfo, option);
		}

		int result = 0;
		result = innerUpdate(sqlInfo, option);
		DWDataOptimisticLockingInfo lockingInfo = sqlInfo.getLockingInfo();
		// Check For LockingInfo
		if (lockingInfo != null && result != 1) {
			throw new DWDataOptimisticLockingException(lockingInfo);
		}

		return result;
	}

	/**
	 * Cascade Delete
	 * 
	 * @param options   delete option
	 * @param sqlInfo   sqlInfo of primary row
	 * @param resultInfo resultsInfo
	 */
	private void cascadeDelete(DWDataSetOperationOption options, DWDataRowSqlInfo sqlInfo,
			DWSQLExecutionResult resultInfo) {

		List<DWCascadeDeletingInfo> deleteList = options.getCascadingDeletingList();
		if (deleteList.size() == 0)
			return;

		DWDataRow dataRow = sqlInfo.getRow();
		DWDataTable dataTable = dataRow.getDataTable();
		String primaryTableName = dataTable.getName();

		CascadeDeletingInstruction instruction = new CascadeDeletingInstruction(primaryTableName, options, resultInfo);
		if (!instruction.hasReferenceCascadeSetting())
			return;

		// batch mode is not supported
		if (sqlInfo instanceof DWBatchDataRowSqlInfo) {
			throw new DWDataException("Batch Mode is not support cascade deleting.");
		}

		for (DWCascadeDeletingInfo cascadeTarget : instruction.getCascadeDeletingList()) {
			cascadeDelete(options, dataRow, cascadeTarget, instruction);
		}
	}

	/**
	 * Recursively delete relevant data rows
	 * 
	 * @param options          delete option
	 * @param sourceRow        original primary row
	 * @param cascadeDeleteInfo current DeleteInfo
	 * @param instruction      cascaded delete instruction
	 * @return hasReferenceCascadeSetting
	 */
	private boolean cascadeDelete(DWDataSetOperationOption options, DWDataRow sourceRow,
			DWCascadeDeletingInfo cascadeDeleteInfo, CascadeDeletingInstruction instruction) {
		String primaryTableName = cascadeDeleteInfo.getReference();
		CascadeDeletingInstruction innerInstruction = new CascadeDeletingInstruction(primaryTableName,
				instruction.option, instruction.resultInfo);
		boolean hasReferenceCascadeSetting = innerInstruction.hasReferenceCascadeSetting();
		if (hasReferenceCascadeSetting) {

			// Record for each cascade target whether it had further cascade settings
			Map<DWCascadeDeletingInfo, Boolean> cascadeDeleteReference = new HashMap<>();
			// Query data rows to be deleted
			DWDataTable refDataTable = queryCascadeDeletingDataRows(sourceRow, cascadeDeleteInfo, instruction);

			// Recursion runs before this level's own delete, so rows at the deepest level are
			// removed first and a parent is never deleted while its detail rows remain.
			for (DWDataRow dataRow : refDataTable.getRows()) {
				for (DWCascadeDeletingInfo cascadeTarget : innerInstruction.getCascadeDeletingList()) {
					cascadeDeleteReference.put(cascadeTarget,
							cascadeDelete(options, dataRow, cascadeTarget, innerInstruction));
				}
			}

			log.info(String.format(">Cascade delete (%s)...source row (%s)", primaryTableName, sourceRow));

			// Mark all referenced data rows as deleted.
			int count = refDataTable.getRows().size();
			// Rows are marked deleted from the last index down to 0, so each deleteAt(i) leaves
			// the indexes still to visit unshifted even if deleteAt drops or moves rows.
			for (int i = count - 1; i >= 0; i--) {
				refDataTable.getRows().deleteAt(i);
			}
			// Use execute(dataset) for operations
			Object result = execute(refDataTable.getDataSet());
			if (result instanceof DWSQLExecutionResult) {
				DWSQLExecutionResult cascadeDeleteResult = (DWSQLExecutionResult) result;
				int deleteCount = cascadeDeleteResult.getDeleteCount();
				innerInstruction.resultInfo.addDeleteCount(refDataTable.getName(), deleteCount);
			}
		} else {
			// Leaf level: the reference table has no cascade setting of its own, so a single
			// delete statement keyed on the join columns removes every matching detail row without
			// selecting them first.
			DWRdbmsRelationshipAttribute relation = instruction.getMappingAttribute(cascadeDeleteInfo);
			DWQueryCondition rowDeleteCondition = new DWQueryCondition();
			for (Map.Entry<String, String> item : relation.getJoinColumns().entrySet()) {
				rowDeleteCondition.addEqualInfo(item.getValue(), sourceRow.get(item.getKey()));
			}

			// Add User Define Condition
			DWQueryCondition userDefinedCondition = cascadeDeleteInfo.getCondition().clone();
			rowDeleteCondition.addCondition(userDefinedCondition);

			// Build sqlInfo
			DWSqlInfo sqlInfo = getDialect().parseDeleteSql(options, primaryTableName, rowDeleteCondition);

			log.info(String.format(">Cascade delete (%s)...source row (%s)", primaryTableName, sourceRow));
			// Perform Deletion
			int deleteCount = delete(sqlInfo);
			instruction.resultInfo.addDeleteCount(primaryTableName, deleteCount);
		}
		return hasReferenceCascadeSetting;
	}

	/**
	 * Query detail rows for reference for deletion
	 * 
	 * @param sourceRow        original primary row
	 * @param cascadeTarget    Current Delete Info
	 * @param instruction      cascaded delete instruction
	 */
	private DWDataTable queryCascadeDeletingDataRows(DWDataRow sourceRow, DWCascadeDeletingInfo cascadeTarget,
			CascadeDeletingInstruction instruction) {
		DWRdbmsRelationshipAttribute relation = instruction.getMappingAttribute(cascadeTarget);

		Map<String, String> joinColumns = relation.getJoinColumns();
		StringBuilder sql = new StringBuilder();
		// The SQL text holds only the table. The join filters and the user filter travel in the
		// query info and are applied by the select.
		sql.append("select * from ").append(relation.getDetailTableName());

		// Select field, condition
		DWQueryInfo queryInfo = new DWQueryInfo();
		for (Map.Entry<String, String> item : joinColumns.entrySet()) {
			Object value = sourceRow.get(item.getKey());
			queryInfo.addEqualInfo(item.getValue(), value);
		}

		// Add User Define Condition
		queryInfo.getCondition().addCondition(cascadeTarget.getCondition().clone());

		DWDataSet dataset = select(queryInfo, sql.toString(), instruction.option);
		return dataset.getTable(relation.getDetailTableName());
	}

	/**
	 * Delete data rows
	 * 
	 * @param sqlInfo sqlInfo
	 * @return update row count
	 */
	public int delete(DWSqlInfo sqlInfo) {
		return delete(sqlInfo, null);
	}

	/**
	 * Delete data rows
	 * 
	 * @param sqlInfo sqlInfo
	 * @return update row count
	 */
	public int delete(DWSqlInfo sqlInfo, DWDataSetOperationOption option) {

		// Using Default Options
		if (option == null) {
			option = DWDataSetOperationOptionBuilder.createDefaultOption();
		}

		// A batch delete goes through updateBatch, so it gets the same per-row optimistic locking
		// check.
		if (sqlInfo instanceof DWBatchDataRowSqlInfo) {
			return updateBatch((DWBatchDataRowSqlInfo) sqlInfo, option);
		}

		int result = 0;
		result = innerUpdate(sqlInfo, option);
		DWDataOptimisticLockingInfo lockingInfo = sqlInfo.getLockingInfo();
		// Check For LockingInfo
		if (lockingInfo != null && result != 1) {
			throw new DWDataOptimisticLockingException(lockingInfo);
		}

		return result;
	}

	/**
	 * Cascade deleting settings of one primary table, also carrying the shared
	 * option and execution result
	 */
	private class CascadeDeletingInstruction {

		private String primaryTableName;
		private DWSQLExecutionResult resultInfo;
		private DWDataSetOperationOption option;
		private List<DWCascadeDeletingInfo> deleteList;
		private Collection<DWRdbmsRelationshipAttribute> relations = null;

		private CascadeDeletingInstruction(String primaryTableName, DWDataSetOperationOption option,
				DWSQLExecutionResult resultInfo) {
			super();
			this.primaryTableName = primaryTableName;
			this.option = option;
			this.resultInfo = resultInfo;
			parse();
		}

		private void parse() {
			List<DWCascadeDeletingInfo> allSetting = option.getCascadingDeletingList();
			deleteList = allSetting.stream().filter(item -> primaryTableName.equals(item.getPrimary()))
					.collect(Collectors.toList());

			// Relations are loaded only when there is a cascade setting. When there is none,
			// relations stays null and getMappingAttribute throws code 13017.
			if (deleteList.size() <= 0)
				return;

			DWRdbmsMetadata metadata = DWMetadataContainer.get(primaryTableName,
					DWRdbmsMetadata.class);
			relations = metadata.getAttributes(DWRdbmsRelationshipAttribute.class);
		}

		/**
		 * Determine if there is any cascade deleting setting for the primary table,
		 * if there is none return false;
		 * 
		 * @return boolean
		 */
		private boolean hasReferenceCascadeSetting() {
			return deleteList.size() > 0;
		}

		private List<DWCascadeDeletingInfo> getCascadeDeletingList() {
			return deleteList;
		}

		/**
		 * Only the first relationship whose detail table matches the reference is used.
		 */
		private DWRdbmsRelationshipAttribute getMappingAttribute(DWCascadeDeletingInfo cascadeTarget) {
			if (relations == null) {
				throw new DWDataException("13017",
						String.format("This table(%s) has no any cascade deleting setting!", primaryTableName));
			}

			String referenceName = cascadeTarget.getReference();
			DWRdbmsRelationshipAttribute targetAttribute = relations.stream()
					.filter(attr -> attr.getDetailTableName().equals(referenceName)).findFirst().orElse(null);
			if (targetAttribute == null)
				throw new DWDataException("13018",
						String.format("cascade Query reference(%s) is not found in metadata", referenceName));
			return targetAttribute;
		}

	}
}
