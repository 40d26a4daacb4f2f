/*
 * Does the same job as DWBeanProcessor, but on top of the dbutils GenerousBeanProcessor, whose
 * column-to-property matching also accepts column names that contain underscores. After the
 * superclass maps a row, fields marked with DbField are set directly from their named columns.
 * toBeanList applies this to every row of the result.
 */
package com.drarenor.app.dao.processor;

import com.drarenor.app.dao.annotation.DbField;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.dbutils.GenerousBeanProcessor;

public class DWGenerousBeanProcessor extends GenerousBeanProcessor {
    @Override
    public <T> T toBean(ResultSet rs, Class<T> type) throws SQLException {
        // Setter-based mapping runs first and the DbField pass second, so for an annotated field
        // the named column's value wins.
        T bean = super.toBean(rs, type);
        this.processDbField(rs, type, bean);
        return bean;
    }

    public <T> List<T> toBeanList(ResultSet rs, Class<T> type) throws SQLException {
        List<T> results = new ArrayList<>();
        // No rows gives an empty list; otherwise this next() has already moved onto row one, which
        // the do-while maps before advancing.
        if (!rs.next()) {
            return results;
        }
        do {
            results.add(this.toBean(rs, type));
        } while (rs.next());
        return results;
    }

    private <T> void processDbField(ResultSet rs, Class<T> type, T bean) throws SQLException {
        // Only fields declared directly on type are scanned, not those inherited from
        // superclasses.
        Field[] fields = type.getDeclaredFields();
        for (Field field : fields) {
            DbField dbField = field.getAnnotation(DbField.class);
            if (Objects.nonNull(dbField)) {
                String columnName = dbField.value();
                // If no column has this name, getObject throws SQLException and the mapping of the
                // whole row fails.
                Object value = rs.getObject(columnName);

                // Without this, setting a private field throws IllegalAccessException, which the
                // catch below wraps in an unchecked RuntimeException.
                field.setAccessible(true);
                try {
                    field.set(bean, value);
                } catch (IllegalAccessException e) {
                    // 处理反射异常
                    throw new RuntimeException("Failed to set annotated field", e);
                }
            }
        }
    }
}
