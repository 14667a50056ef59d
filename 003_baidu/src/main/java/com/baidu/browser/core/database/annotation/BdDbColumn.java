/*
 * Runtime-retained annotation placed on fields to describe the database column each one maps to:
 * its name and storage type, key and index membership, nullability, uniqueness and default values,
 * which reflection-based code can read at run time.
 */
package com.baidu.browser.core.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 bean 中对应数据库列的字段。
 */
@SuppressWarnings("checkstyle:all")
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface BdDbColumn {
    boolean autoIncrement() default false;

    String defaultText() default "''";

    int defaultValue() default 0;

    enum TYPE {
        TEXT, INTEGER, LONG, SHORT, FLOAT, BLOB
    }

    boolean hasDefault() default true;

    boolean index() default false;

    String[] indexGroups() default {};

    /**
     * can give a Group name
     */
    String indexName() default "";

    // name and type have no defaults, so every use of the annotation must give both.
    String name();

    boolean notNull() default false;

    boolean primaryKey() default false;

    /**
     * can give a Group name
     * <p>
     * 区分主键的Group.
     */
    String primaryKeyGroup() default "";

    TYPE type();

    boolean unique() default false;
}
