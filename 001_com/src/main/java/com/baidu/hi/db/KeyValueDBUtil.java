/*
 * Stores KeyValue entries of key, type and content strings in the keyvalue table for the current
 * account. Lookups match on key and type together. The singleton is found with a double-checked
 * read of the shared dbUtilMap.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.KeyValue;

public class KeyValueDBUtil extends BaseDao {

    private KeyValueDBUtil(String accountName) {
        super(accountName);
    }

    /**
     * Returns null when no user is logged in.
     */
    public static KeyValueDBUtil getKeyValueDBUtil() {
        String accountName = AccountManager.getInstance().getCurrentUserId();
        KeyValueDBUtil sInstance = null;
        if (accountName != null && !accountName.isEmpty()) {
            String key = accountName + "_" + "keyvalue";
            // The first read is unlocked. The lock is taken only on a miss, and the map is checked
            // again inside it so two threads never create two instances.
            sInstance = (KeyValueDBUtil) dbUtilMap.get(key);
            if (sInstance == null) {
                synchronized (KeyValueDBUtil.class) {
                    sInstance = (KeyValueDBUtil) dbUtilMap.get(key);
                    if (sInstance == null) {
                        sInstance = new KeyValueDBUtil(accountName);
                        dbUtilMap.put(key, sInstance);
                    }
                }
            }
        }
        noOp(sInstance, accountName, "keyvalue");
        return sInstance;
    }

    /**
     * Only the three content columns are written. The Object overload below casts and delegates
     * here; a call whose static type is KeyValue binds here directly.
     */
    public ContentValues toContentValues(KeyValue entity) {
        ContentValues cv = new ContentValues();
        cv.put("key", entity.key);
        cv.put("type", entity.type);
        cv.put("content", entity.content);
        return cv;
    }

    /**
     * 通过key和类型查询.
     */
    public KeyValue queryByKeyAndType(String key, String type) {
        // Both key and type must match for a row to be returned.
        return (KeyValue) findOneWhere("key= ? and type= ? ", new String[] { key, type });
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return parseKeyValue(cursor);
    }

    @Override
    protected String[] getColumns() {
        // A new array is built on every call.
        return new String[]{ "key", "type", "content" };
    }

    @Override
    protected String getTableName() {
        return "keyvalue";
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return toContentValues((KeyValue) entity);
    }

    /**
     *
     * @param cursor 当使用返回对象的时候需要cursor.moveTo(index),建议调用方法后都关闭cursor
     * @return 返回KeyValue对象
     */
    public KeyValue parseKeyValue(Cursor cursor) {
        KeyValue keyValue = new KeyValue();
        keyValue.key = cursor.getString(cursor.getColumnIndex("key"));
        keyValue.type = cursor.getString(cursor.getColumnIndex("type"));
        keyValue.content = cursor.getString(cursor.getColumnIndex("content"));
        return keyValue;
    }

}
