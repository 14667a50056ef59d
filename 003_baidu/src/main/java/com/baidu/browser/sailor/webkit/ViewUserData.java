/*
 * Two-level sparse table, keyed first by owner key and then by value key, plus one shared Bundle.
 * setValue creates an owner's table on first use, and storing null deletes a single value instead
 * of storing it.
 */
package com.baidu.browser.sailor.webkit;

import android.os.Bundle;
import android.util.SparseArray;

/**
 * Values the browser keeps on a page view: per owner key (the view, or one of its history
 * entries) a table of values by key, and one bundle of extras.
 */
public class ViewUserData {

    private final SparseArray<SparseArray<Object>> values = new SparseArray<>();
    private final Bundle bundle = new Bundle();

    public Object getValue(int userKey, int key) {
        SparseArray<Object> table = values.get(userKey);
        // Null both when the owner has no table and when the key is unset.
        return table != null ? table.get(key) : null;
    }

    public void setValue(int userKey, int key, Object value) {
        SparseArray<Object> table = values.get(userKey);
        // Null means remove, so getValue can never tell a stored null from a missing value.
        if (value == null) {
            if (table != null) {
                table.remove(key);
            }
            return;
        }
        if (table == null) {
            table = new SparseArray<>();
            values.put(userKey, table);
        }
        table.put(key, value);
    }

    /** Drops every value of that owner. */
    public void removeValue(int userKey) {
        // Unlike setValue with null, this drops the owner's whole table at once.
        values.remove(userKey);
    }

    public void clear() {
        values.clear();
        // Empties both stores; the Bundle object itself stays the same instance.
        bundle.clear();
    }

    public Bundle getBundle() {
        return bundle;
    }
}
