/*
 * Opens the encrypted tools database with SQLCipher, keeps one open database per helper and
 * creates the locallog table on first creation. A shared hook sets the key-derivation iteration
 * count before keying and switches to WAL journaling after. Every instance registers itself in
 * openHelpers, so closeInstance and deleteDatabase can close them all before files are removed.
 */
package com.baidu.hi.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.ProcessManager;
import com.baidu.hi.services.LogReporterService;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ToolsSQLHelper extends DatabaseHelper {
    private final String password;
    private static final SQLiteDatabaseHook hook;
    private SQLiteDatabase database;
    /**
     * Every helper ever built is recorded so closeInstance can close them all; entries are never
     * removed.
     */
    private static final List<SQLiteOpenHelper> openHelpers;

    static {
        openHelpers = new ArrayList<SQLiteOpenHelper>();
        hook = new SQLiteDatabaseHook() {

            // Runs before the key is applied, so the iteration count is in place when the key
            // opens the file.
            public void preKey(final SQLiteDatabase database) {
                database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000;");
            }

            @SuppressLint("ObsoleteSdkInt")
            public void postKey(final SQLiteDatabase database) {
                // WAL journaling is why deleteDatabase also removes the -wal and -shm files.
                database.rawExecSQL("PRAGMA journal_mode = WAL;");
            }
        };
    }

    public ToolsSQLHelper(@NonNull String databaseName, @NonNull String password) {
        // The schema version is fixed at 1, and every helper gets the same shared hook.
        super(HiApplication.context, databaseName, null, 1, hook);
        this.password = password;
        openHelpers.add(this);
        LogUtil.i("ToolsSQLHelper", "CipherDB::ToolsSQLHelper()");
    }

    public static void deleteDatabase(Context context, String databaseName) {
        LogUtil.e("ToolsSQLHelper", "CipherDB::deleteDatabase. user start " + databaseName);
        // All helpers are closed first so no open handle holds the files while they and their
        // -journal, -wal and -shm side files are deleted.
        closeInstance();
        context.deleteDatabase(databaseName);
        context.deleteDatabase(databaseName + "-journal");
        context.deleteDatabase(databaseName + "-wal");
        context.deleteDatabase(databaseName + "-shm");
        LogUtil.e("ToolsSQLHelper", "CipherDB::deleteDatabase end.");
    }

    public static void closeInstance() {
        LogUtil.w("ToolsSQLHelper", "CipherDB::closeAllDBHelper ");
        for (SQLiteOpenHelper helper: openHelpers) {
            helper.close();
        }
        // After closing, SQLCipher is asked to release memory; only the main process then sends a
        // message to LogReporterService.
        SQLiteDatabase.releaseMemory();
        if (ProcessManager.isMainProcess()) {
            ProcessManager.getInstance(LogReporterService.class).sendMessage(7, null);
        }
    }

    @Override
    public void close() throws SQLException {
        // Closes only this helper's cached database and swallows errors; getDatabase reopens it on
        // the next call.
        if (this.database != null && this.database.isOpen()) {
            try { this.database.close(); }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // Reopens on demand after close or closeInstance, using the stored password.
        if (this.database == null || this.database.isOpen() == false) {
            this.database = this.getWritableDatabase(this.password);
            LogUtil.e("ToolsSQLHelper","CipherDB::TOOLS::getWritableDatabase");
        }
        return this.database;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS locallog("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "identity TEXT NOT NULL,"
            + "log_type INTEGER NOT NULL,"
            + "content TEXT NOT NULL,"
            + "retry_limit INTEGER DEFAULT 0"
            +")");
        // The index on identity serves lookups and filters on that column.
        db.execSQL("create index if not exists idxIdentity on locallog(identity)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return;
    }
}
