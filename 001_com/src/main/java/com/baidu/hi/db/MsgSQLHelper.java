/*
 * Opens and creates the encrypted message database, with separate tables for one-to-one, group and
 * topic messages, on top of SQLCipher. Each constructed helper adds itself to a static list, and
 * the static close and delete methods walk that list to reach every instance. getDatabase lazily
 * opens one writable connection with the current user's key and keeps it until it is closed. The
 * shared hook sets the key-derivation iteration count before the key is applied and switches to
 * WAL journaling after it. onCreate and onUpgrade both leave every message table with a
 * follow_users column.
 */
package com.baidu.hi.db;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.utils.DbColumnUtils;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MsgSQLHelper extends DatabaseHelper {

    private static final String TAG = "MsgSQLHelper";

    /**
     * Connection returned by getDatabase. It is null until the first call and is opened again
     * whenever it is found closed.
     */
    private SQLiteDatabase writableDb;

    /**
     * Shared by all instances and filled by the constructor. Building two helpers for one name
     * adds two entries, and within this class only closeInstance empties the list.
     */
    private static final List<SQLiteOpenHelper> openHelpers = new ArrayList<SQLiteOpenHelper>();

    public MsgSQLHelper(String dbName) {
        super(HiApplication.context, dbName, null, 2, hook);
        openHelpers.add(this);
        LogUtil.i(TAG, "CipherDB::MsgSQLHelper()");
    }

    /**
     * 关闭所有数据库连接并删除数据库文件
     */
    public static void deleteDatabase(Context context, String mDbName) {
        LogUtil.e(TAG, "CipherDB::deleteDatabase. user start " + mDbName);

        // Every registered helper is closed first, so no open connection is holding the files when
        // they are deleted.
        for (SQLiteOpenHelper openHelper : openHelpers) {
            openHelper.close();
        }

        context.deleteDatabase(mDbName);
        // The main file and its rollback-journal, WAL and shared-memory companions are each
        // deleted by name. The -wal and -shm files exist because postKey turns on WAL mode.
        context.deleteDatabase(mDbName + "-journal");
        context.deleteDatabase(mDbName + "-wal");
        context.deleteDatabase(mDbName + "-shm");

        LogUtil.e(TAG, "CipherDB::deleteDatabase end.");
    }

    /**
     * 关闭所有打开的数据库
     */
    public static void closeInstance() {
        LogUtil.d(TAG, "CipherDB::closeAllDBHelper ");
        for (SQLiteOpenHelper openHelper : openHelpers) {
            LogUtil.d(TAG, "CipherDB::close -->   " + openHelper);
            openHelper.close();
        }
        // Once the list is cleared, the helpers closed above can no longer be reached from here.
        // Helpers built later start a new registry.
        openHelpers.clear();
        SQLiteDatabase.releaseMemory();
    }

    @Override
    public void close() throws SQLException {
        // Closes only the connection this helper keeps. A failure is printed and swallowed, so a
        // loop such as closeInstance goes on to the remaining helpers.
        if (writableDb != null && writableDb.isOpen()) {
            try {
                writableDb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加密的方式
     * @return the encrypted writable database
     * @throws SQLException
     */
    @Override
    public SQLiteDatabase getDatabase() throws SQLException {
        // The key is fetched from CipherDbKeyLogic each time a connection is opened. After a
        // close, the next call reopens with whatever key is current at that moment.
        if (writableDb == null || !writableDb.isOpen()) {
            writableDb = getWritableDatabase(CipherDbKeyLogic.getUserDbKey());
            LogUtil.e(TAG, "CipherDB::MSG::getWritableDatabase");
        }
        return writableDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "CipherDB::onCreate() ");
        // The three tables share one column layout, and group_message and topic_message add
        // group_at_me and group_at_me_2. follow_users is declared here, so a new database already
        // has the column that onUpgrade adds to old ones.
        db.execSQL("CREATE TABLE IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, base_msg_id LONG, msg_id LONG, msg_sub_id INTEGER,"
                + "msg_key_one LONG, msg_key_two TEXT, msg_body TEXT, "
                + "thumbnail_url TEXT, in_out BOOL NOT NULL, read_or_not BOOL NOT NULL, sent_status INTEGER NOT NULL, opposite_uid LONG NOT NULL, msg_ctime LONG NOT NULL, "
                + "msg_type INTEGER NOT NULL, system_msg_type INTEGER NOT NULL, display_name TEXT, head_url TEXT, opposite_owner LONG,"
                + " display_msg TEXT, display_msg_type INTEGER, display_time TEXT, agree INTEGER, isgray INTEGER, display_img_type INTEGER, account TEXT , is_parse INTEGER "
                + ", share_object TEXT,s_msg_id_2 LONG, cut_count INTEGER, has_pic INTEGER, xlarge_size LONG, xlarge_url TEXT, raw_msg TEXT, cfn_string TEXT, flag LONG, receipt_unread_count INTEGER, from_type TEXT,follow_users TEXT NULL)");

        db.execSQL("CREATE TABLE IF NOT EXISTS group_message (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, base_msg_id LONG, msg_id LONG,msg_sub_id INTEGER,"
                + "msg_key_one LONG, msg_key_two TEXT, msg_body TEXT, "
                + "thumbnail_url TEXT, in_out BOOL NOT NULL, read_or_not BOOL NOT NULL, sent_status INTEGER NOT NULL, opposite_uid LONG NOT NULL, msg_ctime LONG NOT NULL, "
                + "msg_type INTEGER NOT NULL, system_msg_type INTEGER NOT NULL, display_name TEXT, head_url TEXT, opposite_owner LONG,"
                + " display_msg TEXT, display_msg_type INTEGER, display_time TEXT, agree INTEGER, isgray INTEGER, display_img_type INTEGER, account TEXT , is_parse INTEGER "
                + ", share_object TEXT,s_msg_id_2 LONG, cut_count INTEGER , raw_msg TEXT, has_pic INTEGER, xlarge_size LONG, xlarge_url TEXT, cfn_string TEXT, group_at_me INTEGER, flag LONG, receipt_unread_count INTEGER, group_at_me_2 INTEGER, from_type TEXT,follow_users TEXT NULL)");

        db.execSQL("CREATE TABLE IF NOT EXISTS topic_message (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, base_msg_id LONG, msg_id LONG,msg_sub_id INTEGER,"
                + "msg_key_one LONG, msg_key_two TEXT, msg_body TEXT, "
                + "thumbnail_url TEXT, in_out BOOL NOT NULL, read_or_not BOOL NOT NULL, sent_status INTEGER NOT NULL, opposite_uid LONG NOT NULL, msg_ctime LONG NOT NULL, "
                + "msg_type INTEGER NOT NULL, system_msg_type INTEGER NOT NULL, display_name TEXT, head_url TEXT, opposite_owner LONG,"
                + " display_msg TEXT, display_msg_type INTEGER, display_time TEXT, agree INTEGER, isgray INTEGER, display_img_type INTEGER, account TEXT , is_parse INTEGER "
                + ", share_object TEXT,s_msg_id_2 LONG, cut_count INTEGER, raw_msg TEXT, has_pic INTEGER, xlarge_size LONG, xlarge_url TEXT, cfn_string TEXT, group_at_me INTEGER, flag LONG, receipt_unread_count INTEGER, group_at_me_2 INTEGER, from_type TEXT,follow_users TEXT NULL)");

        // 消息索引
        db.execSQL("create index if not exists idxMessage1 on message(base_msg_id,msg_id,opposite_uid,msg_ctime)");
        // Group and topic indexes add opposite_owner to the key that the message table uses.
        db.execSQL("create index if not exists idxGMessage1 on group_message(base_msg_id,msg_id,opposite_uid,msg_ctime,opposite_owner)");
        db.execSQL("create index if not exists idxTMessage1 on topic_message(base_msg_id,msg_id,opposite_uid,msg_ctime,opposite_owner)");

        // 按会话、msg_type、msg_key_one建立的索引
        db.execSQL("create index if not exists idxMessage2 on message(opposite_uid,msg_type,msg_key_one)");
        // Conversation lookups key on opposite_owner for group and topic rows, and on opposite_uid
        // for one-to-one rows.
        db.execSQL("create index if not exists idxGMessage2 on group_message(opposite_owner,msg_type,msg_key_one)");
        db.execSQL("create index if not exists idxTMessage2 on topic_message(opposite_owner,msg_type,msg_key_one)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "CipherDB::onUpgrade() oldVersion: " + oldVersion + " newVersion: " + newVersion);

        // Only an old version of 1 has a step. Any other old version leaves the schema as it is.
        switch (oldVersion) {
            case 1:

                // Hands each of the three message tables to addColumnIfAbsent with follow_users as
                // TEXT and a null last argument, matching the column that onCreate declares.
                DbColumnUtils.addColumnIfAbsent(db, "message", "follow_users", "TEXT", null);
                DbColumnUtils.addColumnIfAbsent(db, "group_message", "follow_users", "TEXT", null);
                DbColumnUtils.addColumnIfAbsent(db, "topic_message", "follow_users", "TEXT", null);

        }
    }

    private static final SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
        @SuppressLint("ObsoleteSdkInt")
        public void postKey(SQLiteDatabase database) {
            LogUtil.d(TAG, "CipherDB::postKey");
            //开启WAL模式
                database.rawExecSQL("PRAGMA journal_mode = WAL;");
                LogUtil.d(TAG, "CipherDB::journal_mode_WAL");

        }

        public void preKey(SQLiteDatabase database) {
            LogUtil.d(TAG, "CipherDB::preKey");
            // Set in preKey, before the key is applied, so that the 4000-iteration setting governs
            // key derivation for this connection.
            database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000;");
        }
    };
}
