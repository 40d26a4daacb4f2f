/*
 * Turns JDBC result rows into beans with the dbutils BeanProcessor, then fills each field marked
 * with DbField straight from the column that the annotation names. toBean does both steps for the
 * current row, and toBeanList walks the cursor calling toBean once per row, so every bean in a
 * list gets its annotated fields too.
 */
package com.drarenor.app.dao.processor;

import com.drarenor.app.dao.annotation.DbField;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.dbutils.BeanProcessor;

public class DWBeanProcessor extends BeanProcessor {
    @Override
    public <T> T toBean(ResultSet rs, Class<T> type) throws SQLException {
        // Setters fill the bean first and the DbField pass runs after, so an annotated field ends
        // up with the named column's value even if a setter already wrote to it.
        T bean = super.toBean(rs, type);
        this.processDbField(rs, type, bean);
        return bean;
    }

    public <T> List<T> toBeanList(ResultSet rs, Class<T> type) throws SQLException {
        List<T> results = new ArrayList<>();
        // This first next() both detects an empty result, which returns an empty list, and moves
        // onto row one; the do-while then maps each row before advancing and leaves the cursor
        // past the last row.
        if (!rs.next()) {
            return results;
        }
        do {
            results.add(this.toBean(rs, type));
        } while (rs.next());
        return results;
    }

    private <T> void processDbField(ResultSet rs, Class<T> type, T bean) throws SQLException {
        // getDeclaredFields sees only fields declared on type itself, so DbField on an inherited
        // field is not applied.
        Field[] fields = type.getDeclaredFields();
        for (Field field : fields) {
            DbField dbField = field.getAnnotation(DbField.class);
            if (Objects.nonNull(dbField)) {
                String columnName = dbField.value();
                // getObject throws SQLException when the named column is absent, so every query
                // mapped to this type must return each annotated column.
                Object value = rs.getObject(columnName);

                // Lets set write private fields, which would otherwise throw
                // IllegalAccessException.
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
