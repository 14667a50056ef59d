/*
 * Maps CacheRecord objects to and from rows of the per-user webview_cache table through the
 * BaseDao hooks: getTableName and getColumns name the table and its column order, fromCursor reads
 * a row by column index, and toContentValues writes one. Instances are kept per signed-in user in
 * dbUtilMap, so getInstance must be called again after the account changes instead of reusing an
 * instance obtained earlier.
 */
package com.baidu.hi.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.webapp.core.webview.cachemannager.pagecache.CacheRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The web apps' page caches, one row per app agent in the user's webview_cache table: domain,
 * version (last_modifield), timestamp (access_frequency), root path (main_path), type, status
 * and the cached file names as a JSON array (exclude, as WebCacheDBUtil writes it; none read as empty).
 */
public class CacheRecordDao extends BaseDao<CacheRecord> {

    /**
     * This order matters: fromCursor reads by position 0 to 7 and toContentValues writes by the
     * same indexes, so reordering or inserting a column must be matched in both methods.
     */
    private static final String[] COLUMNS = new String[]{"app_agent_id", "domain", "last_modifield",
            "access_frequency", "main_path", "type", "status", "exclude"};

    private CacheRecordDao(String userId) {
        super(userId);
    }

    /**
     * Null when no user is signed in; otherwise one cached instance per user.
     */
    public static CacheRecordDao getInstance() {
        String userTag = AccountManager.getInstance().getCurrentUserId();
        CacheRecordDao cache = null;
        if (userTag != null && !userTag.isEmpty()) {
            // The key joins user id and class name, so user "42" gives "42_CacheRecordDao". The
            // second lookup inside the lock stops two threads from each creating an instance for
            // the same user.
            String mapKey = userTag + "_" + "CacheRecordDao";
            cache = (CacheRecordDao) dbUtilMap.get(mapKey);
            if (cache == null) {
                synchronized (CacheRecordDao.class) {
                    cache = (CacheRecordDao) dbUtilMap.get(mapKey);
                    if (cache == null) {
                        cache = new CacheRecordDao(userTag);
                        dbUtilMap.put(mapKey, cache);
                    }
                }
            }
        }
        return cache;
    }

    public List<CacheRecord> loadAll() {
        return findAllOrdered(null);
    }

    /**
     * Writes the record over the app agent's row, adding the row when there is none.
     */
    public boolean update(CacheRecord record) {
        return replaceEntity(record);
    }

    @Override
    protected CacheRecord fromCursor(Cursor cursor) {
        CacheRecord.Builder builder = new CacheRecord.Builder(cursor.getLong(0), cursor.getString(1),
                cursor.getLong(2), cursor.getLong(3), cursor.getString(4))
                .setType(cursor.getInt(5))
                .setStatus(cursor.getInt(6));
        // When parseArray yields null, as for a missing value, the record gets an empty list.
        // Otherwise the parsed names are copied into a new ArrayList.
        List<String> names = JSON.parseArray(cursor.getString(7), String.class);
        return builder.setFileNames(names == null ? new ArrayList<String>() : new ArrayList<>(names)).build();
    }

    @Override
    protected String getTableName() {
        return "webview_cache";
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected ContentValues toContentValues(CacheRecord record) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], record.appAgentId);
        values.put(COLUMNS[1], record.domain);
        values.put(COLUMNS[2], record.version);
        values.put(COLUMNS[3], record.timestamp);
        values.put(COLUMNS[4], record.path);
        values.put(COLUMNS[5], record.type);
        values.put(COLUMNS[6], record.status);
        // fileNames is written as a JSON array of strings, the same form fromCursor parses back
        // with parseArray.
        values.put(COLUMNS[7], JSON.toJSONString(record.fileNames));
        return values;
    }
}
