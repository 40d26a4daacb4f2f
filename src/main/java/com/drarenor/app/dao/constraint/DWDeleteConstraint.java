package com.drarenor.app.dao.constraint;

import com.drarenor.app.dao.DWDataRowSqlInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.exceptions.DWDataDeleteConstraintException;
import com.drarenor.app.metadata.DWMetadataRepository;
import com.drarenor.app.metadata.rdbms.DWRdbmsRelationshipAttribute;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * Stops the delete of a row that detail rows still refer to, unless the option cascade-deletes
 * that detail table from the row's table.
 */
public class DWDeleteConstraint {

	/**
	 * For a row deleted by its primary key, counts the rows of each detail table not cascade-deleted
	 * that hold the row's join values.
	 *
	 * @throws DWDataDeleteConstraintException (13030) when detail rows still refer to the row
	 */
	public void check(DWDataRowSqlInfo rowSqlInfo, DWDataSetOperationOption option) throws SQLException {
		DWDataRow row = rowSqlInfo.getRow();
		// A row deleted by a batch condition has no key values to check.
		if (!row.isDeleted() || (option.getDeleteOption().isEnableBatchCondition() && row.getCondition() != null)) {
			return;
		}

		String tableName = rowSqlInfo.getTableName();
		// The count uses the query runner from the Spring context, looked up on every check.
		QueryRunner queryRunner = (QueryRunner) SpringContextUtils.getBean(DWMetadataRepository.DW_QUERY_RUNNER_NAME);
		for (DWRdbmsRelationshipAttribute relation : rowSqlInfo.getMetadata().getAttributes(DWRdbmsRelationshipAttribute.class)) {
			String detailTableName = relation.getDetailTableName();
			// Same matching as the DAO's cascade delete.
			boolean cascaded = option.getCascadingDeletingList().stream()
					.anyMatch(item -> tableName.equals(item.getPrimary()) && detailTableName.equals(item.getReference()));
			if (cascaded) {
				continue;
			}

			List<String> conditions = new ArrayList<>();
			List<Object> params = new ArrayList<>();
			// Keys are the master's columns and values the detail's. With join {id: order_id}, the
			// SQL is SELECT COUNT(*) FROM detail WHERE order_id = ?, bound to the row's id.
			for (Map.Entry<String, String> item : relation.getJoinColumns().entrySet()) {
				conditions.add(item.getValue() + " = ?");
				params.add(row.get(item.getKey()));
			}
			// Table and column names go into the text; only the row's values are bound as
			// parameters.
			String sql = "SELECT COUNT(*) FROM " + detailTableName + " WHERE " + String.join(" AND ", conditions);
			Number count = queryRunner.query(sql, new ScalarHandler<Number>(), params.toArray());
			// The first detail table that still has rows stops the check; the relations after it
			// are not counted.
			if (count.longValue() > 0) {
				throw new DWDataDeleteConstraintException("13030", String.format("This row(%s) of table(%s) is still referenced by table(%s)!", row, tableName, detailTableName));
			}
		}
	}
}
