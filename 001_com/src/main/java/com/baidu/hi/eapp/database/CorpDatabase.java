/*
 * Maps rows of the per-user "corp" table to CorpEntity objects and back, and hands out one cached
 * instance per user id. getInstance looks the instance up in the dbUtilMap inherited from BaseDao,
 * keyed by the user id plus a fixed tag, and creates it under a class lock when it is absent; the
 * user id also becomes the database name passed to BaseDao. The overridden fromCursor and
 * toContentValues delegate to the typed converters, while getColumns and getTableName supply the
 * column list and table name to the base class.
 */
package com.baidu.hi.eapp.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.eapp.entity.CorpEntity;

public class CorpDatabase extends BaseDao {

    private CorpDatabase(String dbName) {
        super(dbName);
    }

    /**
     * The same eight columns that entityToValues writes and cursorToEntity reads; _id stores the
     * corp id.
     */
    private final String[] columns = {
            "_id",
            "corp_name",
            "corp_entire_name",
            "corp_logo",
            "corp_is_manager",
            "corp_application_url",
            "corp_manager_info",
            "corp_qrcode"
    };

    /**
     * Returns null when the account's user id is null or empty, without touching the map. The map
     * is checked once without the lock and again inside it, so concurrent first calls for the same
     * user build only one instance here. For example, user id "42" uses key "42_CorpDBUtil".
     */
    public static CorpDatabase getInstance() {
        CorpDatabase instance = null;
        String userId = AccountManager.getInstance().getUserId();
        if (userId != null && !userId.isEmpty()) {
            String key = userId + "_" + "CorpDBUtil";
            instance = (CorpDatabase) dbUtilMap.get(key);
            if (instance == null) {
                synchronized (CorpDatabase.class) {
                    instance = (CorpDatabase) dbUtilMap.get(key);
                    if (instance == null) {
                        instance = new CorpDatabase(userId);
                        dbUtilMap.put(key, instance);
                    }
                }
            }
        }
        // noOp is called on every path with the result, the user id and the tag, including when
        // instance is null.
        noOp(instance, userId, "CorpDBUtil");
        return instance;
    }

    /**
     * Reads the cursor's current row only; the caller must already have moved the cursor onto a
     * row, since nothing here checks its position or null.
     */
    public CorpEntity cursorToEntity(Cursor cursor) {
        CorpEntity entity = new CorpEntity();
        entity.setCorpId(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setCorpName(cursor.getString(cursor.getColumnIndex("corp_name")));
        entity.setEntireName(cursor.getString(cursor.getColumnIndex("corp_entire_name")));
        entity.setLogo(cursor.getString(cursor.getColumnIndex("corp_logo")));
        // The manager flag is stored and read as an integer, not a boolean.
        entity.setIsManager(cursor.getInt(cursor.getColumnIndex("corp_is_manager")));
        entity.setApplicationUrl(cursor.getString(cursor.getColumnIndex("corp_application_url")));
        entity.setManagerInfo(cursor.getString(cursor.getColumnIndex("corp_manager_info")));
        entity.setQrcode(cursor.getString(cursor.getColumnIndex("corp_qrcode")));
        return entity;
    }

    public ContentValues entityToValues(CorpEntity entity) {
        ContentValues values = new ContentValues();
        values.put("_id", entity.getCorpId());
        values.put("corp_name", entity.getCorpName());
        values.put("corp_entire_name", entity.getEntireName());
        values.put("corp_logo", entity.getLogo());
        values.put("corp_is_manager", entity.getIsManager());
        values.put("corp_application_url", entity.getApplicationUrl());
        values.put("corp_manager_info", entity.getManagerInfo());
        values.put("corp_qrcode", entity.getQrcode());
        return values;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToEntity(cursor);
    }

    @Override
    protected String[] getColumns() {
        return columns;
    }

    @Override
    protected String getTableName() {
        return "corp";
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        return entityToValues((CorpEntity) obj);
    }
}
