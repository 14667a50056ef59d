/*
 * Static helpers for database code: building a list of models from a cursor, stripping null-valued
 * keys from ContentValues, and turning numbers into the strings that selection arguments take.
 */
package com.baidu.browser.core.database.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.baidu.browser.core.database.BdDbDataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作相关的通用接口.
 *
 */
public final class BdDbUtils {

    private BdDbUtils() {
    }

    /**
     * 将cursor中的每一行转化成BdDbDataModel对象并放入resultList中。
     */
    public static <T extends BdDbDataModel> List<T> processCursor(Class<T> clazz,
            Cursor cursor) {
        // Needs T to have a no-arg constructor that Class.newInstance can call. Any exception,
        // including one from a null cursor, stops the loop and returns the rows converted so far;
        // an empty cursor gives an empty list. The cursor is left open for the caller to close.
        List<T> resultList = new ArrayList<T>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    T dbData = clazz.newInstance();
                    if (null != dbData) {
                        dbData.convertFromCursor(cursor);
                        resultList.add(dbData);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("BdDbUtils", "::processCursor:" + e);
        }
        return resultList;
    }

    /**
     * 由于contentValues不支持null,所以此方法可用于去掉值为null的key
     */
    public static void removeNull(ContentValues contentValues) {
        // Keys are gathered first and removed in a second pass, so the map is not changed while
        // its entry set is iterated.
        List<String> keyList = new ArrayList<String>();
        Iterator<?> iterator = contentValues.valueSet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() == null) {
                keyList.add((String) entry.getKey());
            }
        }

        int keySize = keyList.size();
        for (int i = 0; i < keySize; i++) {
            contentValues.remove(keyList.get(i));
        }
    }

    /**
     * 转换value.
     */
    public static String toArgs(int value) {
        // For example, 42 becomes the string 42.
        return String.valueOf(value);
    }

    /**
     * 转换value.
     */
    public static String toArgs(long value) {
        return String.valueOf(value);
    }

    /**
     * 转换value.
     */
    public static String toArgs(String value) {
        return value;
    }
}
