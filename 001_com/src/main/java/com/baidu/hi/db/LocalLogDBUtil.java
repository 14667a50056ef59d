/*
 * Persists LocalLog entries for log reporting in a separate tools database chosen by
 * LogReporterService. Both the database and the instance key come from LogReporterService.uid and
 * dbName. Entries are written with toContentValues, read back with parseLocalLog, and their
 * retry_limit is bumped by identity with raw SQL.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.services.LogReporterService;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

public class LocalLogDBUtil extends ToolsDBUtil{

    private final String TABLE_NAME = "locallog";

    private LocalLogDBUtil(String accountName, String dbName) {
        super(accountName, dbName);
    }

    /**
     * Needs LogReporterService.uid above 0 and a non-empty dbName. Otherwise it logs an error and
     * returns null.
     */
    @Nullable
    public static LocalLogDBUtil getLocalLogDBUtil(){
        LocalLogDBUtil sInstance = null;

        long uid = LogReporterService.uid;
        String dbName = LogReporterService.dbName;
        // For example, uid 42 and dbName "log.db" give the key "42log.db_LocalLogDBUtil". The
        // constructor is given "42" and "log.db" separately.
        String accountName = uid + dbName;

        if (uid > 0L && !TextUtils.isEmpty(dbName)) {
            String key = accountName + "_" + "LocalLogDBUtil";
            sInstance = (LocalLogDBUtil) dbUtilMap.get(key);
            if (sInstance == null) {
                // Same double-checked pattern: an unlocked read, then a re-check under the class
                // lock before creating.
                synchronized (LocalLogDBUtil.class) {
                    sInstance = (LocalLogDBUtil) dbUtilMap.get(key);
                    if (sInstance == null) {
                        sInstance = new LocalLogDBUtil(String.valueOf(uid), dbName);
                        dbUtilMap.put(key, sInstance);
                    }
                }
            }
        } else {
            LogUtil.e("LocalLogDBUtil", "LocalLogDBUtil initialization error:" + uid);
        }

        noOp(sInstance, accountName, "LocalLogDBUtil");
        return sInstance;
    }

    /**
     * _id is not written; it appears only in getColumns and parseLocalLog.
     */
    public ContentValues toContentValues(LocalLog entity) {
        ContentValues cv = new ContentValues();
        cv.put("identity",entity.identity);
        cv.put("log_type",entity.logType);
        cv.put("content",entity.content);
        cv.put("retry_limit",entity.retryLimit);
        return cv;
    }

    @Override
    protected String[] getColumns() {
        return new String[] { "_id","identity","log_type","content","retry_limit" };
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return toContentValues((LocalLog) entity);
    }

    public List<LocalLog> listAll() {
        // No ordering clause is passed.
        return findAllOrdered(null);
    }

    /**
     * The constructor arguments follow the order _id, identity, log_type, content, retry_limit.
     */
    public LocalLog parseLocalLog(Cursor cursor){
        return new LocalLog(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("identity")),
                cursor.getInt(cursor.getColumnIndex("log_type")),
                cursor.getString(cursor.getColumnIndex("content")),
                cursor.getInt(cursor.getColumnIndex("retry_limit"))
                );
    }

    /**
     * 单独为日志上报功能处理的方法。
     */
    public boolean incrementRetryLimit(LocalLog log){
        if(log == null) return false;
        // 转义单引号，防止identity破坏SQL语句
        String identity = String.valueOf(log.getIdentity()).replace("'", "''");
        // Every row whose identity matches is incremented by one in place, without reading the
        // current value.
        return execSql("update " + TABLE_NAME + " set retry_limit=" + "retry_limit+1" + " where identity='" + identity + "'");
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return parseLocalLog(cursor);
    }

}
