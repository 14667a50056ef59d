/*
 * Base for builders that pair one entity with the ContentValues staged from it; subclasses add one
 * column to values per with* call, and the DAO writes exactly what was staged.
 */
package com.baidu.hi.db.holder;

import android.content.ContentValues;

/**
 * ContentValues 构建者基类: holds one entity and the columns staged from it so far. Subclasses add
 * with* methods that put one column each, and the DAO writes only what was staged.
 *
 * @param <T> entity type
 */
public abstract class BaseCVBuilder<T> {

    protected T value;

    protected final ContentValues values = new ContentValues();

    protected BaseCVBuilder() {
    }

    protected BaseCVBuilder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * Points the builder at another entity. Columns staged so far stay staged.
     */
    public void setValue(T value) {
        this.value = value;
    }

    /**
     * The staged columns; the same ContentValues object each call, not a copy.
     */
    public ContentValues getContentValues() {
        return values;
    }

    /**
     * Returns the same staged object as getContentValues.
     */
    public ContentValues toContentValues() {
        return getContentValues();
    }
}
