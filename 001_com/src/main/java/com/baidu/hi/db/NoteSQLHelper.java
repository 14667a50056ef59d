/*
 * Opens the encrypted notes database through SQLCipher and defines its note and noteDir tables.
 * Each instance joins a static list, which closeInstance and deleteDatabase walk to close
 * connections before emptying it. getDatabase keeps one writable connection, opened with the
 * current user's key. The hook fixes the key-derivation iteration count before the key is applied,
 * and turns on WAL after keying on SDK levels above GINGERBREAD_MR1. onUpgrade brings version 1
 * databases forward by adding the note format column.
 */
package com.baidu.hi.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class NoteSQLHelper extends DatabaseHelper {

    private static final String TAG = "NoteSQLHelper";

    private SQLiteDatabase writableDb;

    /**
     * Typed as NoteSQLHelper rather than SQLiteOpenHelper. Both static methods below close every
     * entry and then empty the list.
     */
    private static final List<NoteSQLHelper> openHelpers = new ArrayList<NoteSQLHelper>();

    public NoteSQLHelper(String dbName) {
        super(HiApplication.context, dbName, null, 2, hook);
        openHelpers.add(this);
        LogUtil.i(TAG, "CipherDB::NoteSQLHelper()");
    }

    /**
     * Builds an index name from the lower-cased table name, an underscore and the column name. For
     * example, ("note", "noteId") gives "create index note_noteId on note (noteId);". The
     * statement has no IF NOT EXISTS, so each pair may be run only once per database.
     */
    final static private String createIndexSql(String tableName, String columnName) {
        return "create index " + tableName.toLowerCase(Locale.getDefault()) + '_' + columnName +
                " on " + tableName + " (" + columnName + ");";
    }

    /**
     * 关闭所有数据库连接并删除数据库文件
     */
    public static void deleteDatabase(Context context, String mDbName) {
        LogUtil.e(TAG, "CipherDB::deleteDatabase. user start " + mDbName);

        for (SQLiteOpenHelper openHelper : openHelpers) {
            openHelper.close();
        }
        // Clearing the list here means a later closeInstance no longer reaches the helpers closed
        // above.
        openHelpers.clear();

        context.deleteDatabase(mDbName);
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
        openHelpers.clear();
        SQLiteDatabase.releaseMemory();
    }

    @Override
    public void close() throws SQLException {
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
        // A missing or closed connection is reopened with the key that CipherDbKeyLogic returns at
        // that moment.
        if (writableDb == null || !writableDb.isOpen()) {
            writableDb = getWritableDatabase(CipherDbKeyLogic.getUserDbKey());
            LogUtil.e(TAG, "CipherDB::NOTE::getWritableDatabase");
        }
        return writableDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "CipherDB::onCreate() ");
        db.execSQL("CREATE TABLE IF NOT EXISTS note(" +
                "_id integer primary key autoincrement," +
                "noteId LONG,title TEXT,abstract TEXT,content TEXT,content_md5 TEXT,file TEXT,fromType INTEGER,format INTEGER,chatSource TEXT," +
                "tags TEXT,directorId TEXT,createTime LONG," +
                "updateTime LONG,lastupdateTime LONG,modifyTime LONG,isSticked INTEGER," +
                "isShared INTEGER,isSynced INTEGER,isDelete INTEGER,shareId TEXT,extraInfo TEXT)");

        //create index
        String[] indexColumn = {"noteId", "updateTime"};
        // Creates one single-column index per entry, named note_noteid's form note_noteId and
        // note_updateTime.
        for (String column : indexColumn)
            db.execSQL(createIndexSql("note", column));
        //create noteDir table
        db.execSQL("CREATE TABLE IF NOT EXISTS noteDir(" +
                "_id integer primary key autoincrement," +
                "dirId LONG,dirType TEXT,name TEXT,num TEXT,createTime TEXT,updateTime TEXT,deleted INTEGER,synced TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "CipherDB::onUpgrade() oldVersion: " + oldVersion + " newVersion: " + newVersion);

        switch (oldVersion) {
            case 1:
                //does the column exist.
                if (!CipherDbHelper.columnExists(db, "note",
                        "format")) {
                    // The column is added only when it is absent. The update that follows has no
                    // where clause, so every existing note row gets format 1.
                    db.execSQL(CipherDbHelper.addColumnSql("note", "format", "INTEGER"));
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("format", 1);
                    db.update("note", contentValues, null, null);
                    CipherDbHelper.onColumnAdded(db, "note");
                }

                break;
            default:
                break;
        }

    }

    private static final SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
        @SuppressLint("ObsoleteSdkInt")
        public void postKey(SQLiteDatabase database) {
            LogUtil.d(TAG, "CipherDB::postKey");
            //开启WAL模式
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                database.rawExecSQL("PRAGMA journal_mode = WAL;");
                LogUtil.d(TAG, "CipherDB::journal_mode_WAL");
            }
        }

        public void preKey(SQLiteDatabase database) {
            LogUtil.d(TAG, "CipherDB::preKey");
            // Applies the same iteration setting as the message hook, before keying.
            database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000;");
        }
    };
}
