/*
 * Opens and manages the encrypted per-user database that holds group-app file transfer rows and
 * group-app message task rows. Each helper adds itself to a static registry when built, and the
 * static deleteDatabase and closeInstance walk that registry to close every handle before removing
 * files or releasing memory. getDatabase opens the connection lazily with the current user's key,
 * while the hook tunes the cipher before keying and turns on write-ahead logging after it.
 * onCreate builds both tables at schema version 2, and onUpgrade brings a version 1 file forward.
 */
package com.baidu.hi.group.db;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.hi.db.DatabaseHelper;
import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.utils.DbColumnUtils;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class GroupAppCacheSqlHelper extends DatabaseHelper {

    final static private String TAG = "GroupAppCacheSQLHelper";

    /**
     * Every helper built is added here so deleteDatabase and closeInstance can close all
     * open handles before files are removed or memory is released.
     */
    private static final List<GroupAppCacheSqlHelper> helperRegistry = new ArrayList<>();

    private SQLiteDatabase database;

    /**
     * preKey runs before the key is applied, so the key-derivation iteration count is in force
     * when the file is unlocked; postKey runs after keying and enables WAL, which is why
     * deleteDatabase also removes the -wal and -shm files.
     */
    private static final SQLiteDatabaseHook dbHook = new SQLiteDatabaseHook() {
        public void preKey(SQLiteDatabase database) {
            LogUtil.d(TAG, "CipherDB::preKey");
            database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000;");
        }
        @SuppressLint("ObsoleteSdkInt")
        public void postKey(SQLiteDatabase database) {
            LogUtil.d(TAG, "CipherDB::postKey");
            database.rawExecSQL("PRAGMA journal_mode = WAL;");
            LogUtil.d(TAG, "CipherDB::journal_mode_WAL");
        }
    };

    public GroupAppCacheSqlHelper(String dbName) {
        // Version 2 is what makes the open helper call onUpgrade for files still at version 1.
        super(HiApplication.context, dbName, null, 2, dbHook);
        helperRegistry.add(this);
        LogUtil.i(TAG, "CipherDB::GroupAppCacheSQLHelper()");
    }

    /**
     * 关闭所有db句柄并删除相关本地db文件
     * @param context context
     * @param name 数据名
     */
    public static void deleteDatabase(Context context, String name) {
        LogUtil.e(TAG, "CipherDB::deleteDatabase. user start " + name);
        // Closes every registered helper, not only those serving name, and empties the registry; a
        // later getDatabase on any of them opens a new handle.
        for (SQLiteOpenHelper helper : helperRegistry) {
            helper.close();
        }
        helperRegistry.clear();
        // Removes the main file plus its rollback journal, WAL and shared-memory side files, so a
        // new database of the same name starts without stale pages.
        context.deleteDatabase(name);
        context.deleteDatabase(name + "-journal");
        context.deleteDatabase(name + "-wal");
        context.deleteDatabase(name + "-shm");
        LogUtil.e(TAG, "CipherDB::deleteDatabase end.");
    }

    /**
     * 释放内存db句柄
     */
    public static void closeInstance() {
        LogUtil.d(TAG, "CipherDB::closeAllDBHelper ");

        for (SQLiteOpenHelper helper : helperRegistry) {
            LogUtil.d(TAG, "CipherDB::close -->   " + helper);
            helper.close();
        }
        helperRegistry.clear();
        SQLiteDatabase.releaseMemory();
    }

    @Override
    public void close() throws SQLException {
        // Only the handle cached by getDatabase is closed; the field is cleared on success so the
        // next getDatabase reopens, but if close throws the field keeps the old handle.
        if (database != null && database.isOpen()) {
            try {
                database.close();
                database = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取数据库
     */
    @Override
    public SQLiteDatabase getDatabase() {
        // Reopens when no handle exists yet or it was closed, for example after closeInstance;
        // otherwise every caller gets the same handle.
        if( database == null || !database.isOpen()){
            database = getWritableDatabase(CipherDbKeyLogic.getUserDbKey());
            LogUtil.e(TAG, "CipherDB::GROUP_APP::getWritableDatabase");
        }
        return database;
    }

    /**
     * on create database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "CipherDB::onCreate() ");
        db.execSQL("CREATE TABLE IF NOT EXISTS group_app_file(taskid TEXT PRIMARY KEY NOT NULL," +
                "name TEXT," +
                "size INTEGER," +
                "md5 TEXT," +
                "url TEXT," +
                "file_static_path TEXT," +
                "process REAL," +
                "off_set INTEGER," +
                "reference_count INTEGER," +
                "status INTEGER," +
                "off_chunk INTEGER," +
                "upload_download INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS group_app_msg(taskid TEXT PRIMARY KEY NOT NULL," +
                "agent_id INTEGER," +
                "data TEXT," +
                "dependencies TEXT," +
                "done_dependencies TEXT," +
                "status INTEGER," +
                "resp_data TEXT," +
                "container_agent_id TEXT)");
    }

    /**
     * upgrade database
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //version 1 - > version 2,新增字段container_agent_id
        switch (oldVersion) {
            // Only a version 1 file needs work: it gains container_agent_id on group_app_msg, the
            // column onCreate already makes for new files.
            case 1:
                DbColumnUtils.addColumnIfAbsent(db, "group_app_msg", "container_agent_id", "TEXT", "");
                break;
        }
    }
}
