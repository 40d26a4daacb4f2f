/*
 * Marks a field with the name of its table column.
 */
package com.drarenor.app.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets reflection read the column name, and the target limits it to fields; an
 * empty value is the default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface DbField {

    /**
     * field name in the table
     */
    String value() default "";
}
