/*
 * Opens and upgrades the SQLCipher-encrypted database "common_new", which holds the users table of
 * login accounts and the logo table. getDatabase opens a writable handle on first use, keyed with
 * CipherDbKeyLogic.getCommonDbKey(). SQLiteOpenHelper then calls onCreate for a new database, or
 * onUpgrade when the stored version is below 19. onUpgrade runs every step from the stored version
 * onward. The static tables helperCache and utilCache hold helper and util objects under string
 * keys. clearAllCache closes the cached helpers, empties both tables and nulls the helper fields
 * of UserDbUtil, LogoDao and AppLocalDao.
 */
package com.baidu.hi.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.HiApplication;
import com.baidu.hi.l.LogoDao;
import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.dao.AppLocalDao;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 通用数据库操作帮助类
 */
public class CommonDatabaseHelper extends SQLiteOpenHelper {
    public static final Object lock = new Object();
    /**
     * Util objects by key; clearAllCache only logs these values before emptying the table.
     */
    public final static Hashtable<String, Object> utilCache
            = new Hashtable<String, Object>();  // cache of database utils
    /**
     * Helper objects by key; clearAllCache closes any CommonDatabaseHelper value here before
     * emptying the table.
     */
    public static final
    Hashtable<String, Object> helperCache = new Hashtable<String, Object>(); // cache of database helpers
    /**
     * Handle handed out by getDatabase; it is reused while open and reopened after close().
     */
    private SQLiteDatabase db;

    /**
     * Passed to the open helper. preKey runs before the key is applied and sets SQLCipher's
     * default key derivation iteration count to 4000, so keying uses that count. postKey only
     * logs.
     */
    private final static SQLiteDatabaseHook cipherHook = new SQLiteDatabaseHook() {
        @Override
        public void preKey(SQLiteDatabase database) {
            LogUtil.d("CommonSQLHelper", "CipherDB::preKey");
            database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000;");
        }

        @Override
        public void postKey(SQLiteDatabase database) {
            LogUtil.d("CommonSQLHelper", "CipherDB::postKey");
        }
    };

    public CommonDatabaseHelper() {
        // The database name is "common_new" and 19 is the current schema version. A stored version
        // below 19 leads to onUpgrade; a new database leads to onCreate.
        super(HiApplication.context, "common_new", null,
                19, cipherHook);
        LogUtil.d("CommonSQLHelper", "CipherDB::CommonSQLHelper()");
    }

    private static void closeAllHelpers(Hashtable<String, Object> helperCache) {
        // Values that are not CommonDatabaseHelper are skipped. No entry is removed here; the
        // caller clears the table afterwards.
        Iterator it = helperCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            if (value instanceof CommonDatabaseHelper) {
                LogUtil.d("CommonSQLHelper",
                        "CipherDB::closeAllCommonDatabaseHelper: " + value);
                ((CommonDatabaseHelper) value).close();
            }
        }
    }

    /**
     * 尝试探测表是否存在
     *
     * @param db SQLiteDatabase
     * @param tableName 表名
     */
    private void probeTable(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            // The result is never read: the query only has to run. Any failure, such as a missing
            // table, is printed and swallowed, so this method does not throw for it.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1 OFFSET 0", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads only the column names of an empty (LIMIT 0) result; getColumnIndex returns -1 when col
     * is absent. If the table is missing or a query fails, the error is printed and false is
     * returned. The calling upgrade step then tries to add the column.
     */
    private boolean hasColumn(SQLiteDatabase db, String tab, String col) {
        Cursor cursor = null;
        boolean hasColumn = false;
        try {
            probeTable(db, tab);
            cursor = db.rawQuery("SELECT * FROM " + tab + " LIMIT 0", null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(col);
                if (index != -1) {
                    hasColumn = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return hasColumn;
    }

    /**
     * Only logs each non-null value; it neither closes nor removes anything, so emptying is left
     * to clearAllCache.
     */
    private static void clearAllUtils(Hashtable<String, Object> utilCache) {
        @SuppressWarnings("rawtypes")
        Iterator it = utilCache.entrySet().iterator();

        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            if (value != null) {
                LogUtil.d("CommonSQLHelper", "CipherDB::clearAllDatabaseUtils: " + value);
            }
        }
    }

    /**
     * Builds an ALTER statement with the column name in brackets. For example, ("users", "uid",
     * "TEXT") gives "alter table users add [uid] TEXT".
     */
    private String buildAddColumnSql(String tab, String col, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append("alter table ").append(tab).append(" add [").append(col).append("] ").append(type);
        return sb.toString();
    }

    /**
     * 清除所有数据库信息
     */
    public static void clearAllCache() {
        LogUtil.d("CommonSQLHelper", "CipherDB::clearAllDBCache");

        // Helpers are closed before helperCache.clear(), since once cleared they can no longer be
        // reached from here.
        closeAllHelpers(helperCache);
        helperCache.clear();
        clearAllUtils(utilCache);
        utilCache.clear();

        // Nulls the static helper references in other classes so they no longer point at helpers
        // that were just closed.
        UserDbUtil.commonHelper = null;
        LogoDao.commonHelper = null;
        AppLocalDao.dbHelper = null;
    }


    @Override
    public void close() throws SQLException {
        // Closes only the handle that getDatabase opened; a null or already closed handle is left
        // alone.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public SQLiteDatabase getDatabase() throws SQLException {

        // Opens on first use and again whenever the previous handle was closed.
        if (db == null || !db.isOpen()) {
            try {
                db = getWritableDatabase(CipherDbKeyLogic.getCommonDbKey());
            } catch (SQLException ex) {
                LogUtil.e("CommonSQLHelper", "CipherDB::Open Common Fail. " + ex.getMessage());
                // On this message the common database is dropped through CipherDbKeyLogic and
                // nothing is thrown. db is not reassigned, so the method returns whatever db held
                // before, which is null on a first open. Any other SQLException is rethrown to the
                // caller.
                if (ex.getMessage().startsWith("file is encrypted or is not a database")) {
                    CipherDbKeyLogic.getInstance().dropCommonDb();
                } else {
                    throw ex;
                }
            }
        }

        return db;
    }

    public void onCreate(SQLiteDatabase db) {
        LogUtil.d("CommonSQLHelper", "CipherDB::onCreate()");
        try {
            // Creates users with every column that the upgrade steps add, up to employee_medals,
            // so a new database needs no upgrade. Both CREATEs share one try. If logo already
            // exists (when reached from onUpgrade), the error is only logged and the new users
            // table stays.
            db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY NOT NULL, account text, password text not null , remember integer not null, hide integer not null, nickname TEXT, name TEXT, personal_comment TEXT, gender INTEGER, status INTEGER,birthday DATETIME,head_md5 TEXT, phone TEXT, last_login_time LONG, is_login integer not null,server_time integer not null,is_baiduer integer not null,md5_seed TEXT, uuap_cookie TEXT, email TEXT,mode INTEGER,uuap_token TEXT,md5_device TEXT,input_account TEXT,eapp_qtid LONG,eapp_corp_id LONG,eapp_authed INTEGER,eapp_status INTEGER,eapp_user_id TEXT,hi_bduss_cookie TEXT,employee_entity TEXT,corp_email TEXT, corp_email_password TEXT,countryOrRegion TEXT,hiaccount_cookie TEXT, user_type integer, device_id TEXT, device_id_type TEXT, uid TEXT, acc_token TEXT,security_msg TEXT, hiuss TEXT, beep_agent_id LONG, beep_tgt TEXT, beep_isRefresh INTEGER, employee_medals TEXT )");
            db.execSQL("CREATE TABLE logo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,from_time LONG,to_time LONG,add_time LONG,image_url TEXT,image_md5 TEXT,file_size LONG ) ");
        } catch (Exception ex) {
            LogUtil.e("CommonSQLHelper", "onCreate-execSQL");
            ex.printStackTrace();
        }
        // Locking is turned off on the handle only after both tables are created.
        db.setLockingEnabled(false);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d("CommonSQLHelper", "CipherDB::onUpgrade() " + oldVersion);
        // Cases fall through, so every step from oldVersion up to 18 runs in order. For example,
        // oldVersion 12 runs cases 12 through 18, adding corp_email and the later columns. Each
        // step checks hasColumn first, so running over a table that already has a column does not
        // fail.
        switch (oldVersion) {
            case 0:
            case 1:    // fall through
            case 2:     // fall through
            case 3:     // fall through
                //upgrade form version 3 to 4
                PreferenceUtil.clearAll();
                // For versions 0 to 3, preferences are cleared and users is dropped and rebuilt by
                // onCreate with the full schema. The later steps then find their columns present
                // and only reset values.
                db.execSQL("DROP TABLE IF EXISTS users");
                onCreate(db);
            // fall through
            case 4:
                // uuap token
                if (!hasColumn(db, "users", "uuap_token")) {
                    db.execSQL(buildAddColumnSql("users",
                            "uuap_token", "TEXT"));
                }
                // The update has a null where clause, so uuap_token becomes an empty string in
                // every existing row. Most later steps follow this add-then-default pattern.
                ContentValues commonvalues04 = new ContentValues();
                commonvalues04.put("uuap_token", "");
                db.update("users", commonvalues04, null, null);
            // fall through
            case 5:
                // md5_device
                if (!hasColumn(db, "users", "md5_device")) {
                    db.execSQL(buildAddColumnSql("users",
                            "md5_device", "TEXT"));
                }
                ContentValues commonvalues05 = new ContentValues();
                // md5_device is set to "0", not empty, in every row.
                commonvalues05.put("md5_device", "0");
                db.update("users", commonvalues05, null, null);
            // fall through
            case 6:
                // fall through
            case 7:
                // Logo table create
                db.execSQL("CREATE TABLE IF NOT EXISTS logo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,from_time LONG,to_time LONG,add_time LONG,image_url TEXT,image_md5 TEXT,file_size LONG ) ");
            // Cases 6 and 7 reach here after creating logo if it is absent. Step 8 sets
            // schema_version to 8 and turns writable_schema on. It replaces the stored CREATE text
            // of users in sqlite_master with a definition ending at input_account, sets
            // schema_version to 9 and turns writable_schema off. input_account is then added if
            // hasColumn does not find it, and blanked in every row.
            case 8:
                // 更改数据库版本
                db.execSQL("PRAGMA schema_version = 8;");
                //修改数据 开启读写
                db.execSQL("PRAGMA writable_schema=ON;");
                //向目标数据库中写入数据
                db.execSQL("UPDATE sqlite_master SET sql='"
                        + "CREATE TABLE users (_id INTEGER PRIMARY KEY NOT NULL, account text, password text not null , remember integer not null, hide integer not null, nickname TEXT, name TEXT, personal_comment TEXT, gender INTEGER, status INTEGER,birthday DATETIME,head_md5 TEXT, phone TEXT, last_login_time LONG, is_login integer not null,server_time integer not null,is_baiduer integer not null,md5_seed TEXT, uuap_cookie TEXT, email TEXT,mode INTEGER,uuap_token TEXT,md5_device TEXT,input_account TEXT ) "
                        + "' WHERE type='table' AND name='users'; ");
                //设置数据库版本
                db.execSQL("PRAGMA schema_version = 9;");
                //关闭读写
                db.execSQL("PRAGMA writable_schema=OFF;");

                //输入的账号
                if (!hasColumn(db, "users", "input_account")) {
                    db.execSQL(buildAddColumnSql("users",
                            "input_account", "TEXT"));
                }
                ContentValues commonvalues08 = new ContentValues();
                commonvalues08.put("input_account", "");
                db.update("users", commonvalues08, null, null);
            // fall through
            case 9:     //eapp user columns
                // Adds five eapp columns in turn. eapp_qtid becomes 1 in every row; eapp_corp_id,
                // eapp_authed and eapp_status become 0.
                if (!hasColumn(db, "users", "eapp_qtid")) {
                    db.execSQL(buildAddColumnSql("users",
                            "eapp_qtid", "LONG"));
                }
                ContentValues eappQtidValues = new ContentValues();
                eappQtidValues.put("eapp_qtid", 1);
                db.update("users", eappQtidValues, null, null);

                if (!hasColumn(db, "users", "eapp_corp_id")) {
                    db.execSQL(buildAddColumnSql("users",
                            "eapp_corp_id", "LONG"));
                }
                ContentValues eappCorpIdValues = new ContentValues();
                eappCorpIdValues.put("eapp_corp_id", 0);
                db.update("users", eappCorpIdValues, null, null);

                if (!hasColumn(db, "users", "eapp_authed")) {
                    db.execSQL(buildAddColumnSql("users",
                            "eapp_authed", "INTEGER"));
                }
                ContentValues eappAuthedValues = new ContentValues();
                eappAuthedValues.put("eapp_authed", 0);
                db.update("users", eappAuthedValues, null, null);

                if (!hasColumn(db, "users", "eapp_status")) {
                    db.execSQL(buildAddColumnSql("users",
                            "eapp_status", "INTEGER"));
                }
                ContentValues eappStatusValues = new ContentValues();
                eappStatusValues.put("eapp_status", 0);
                db.update("users", eappStatusValues, null, null);

                // eapp_user_id is added with type LONG and filled with an empty string in every
                // row.
                if (!hasColumn(db, "users", "eapp_user_id")) {
                    db.execSQL(buildAddColumnSql("users",
                            "eapp_user_id", "LONG"));
                }
                ContentValues eappUserIdValues = new ContentValues();
                eappUserIdValues.put("eapp_user_id", "");
                db.update("users", eappUserIdValues, null, null);
            //fall through
            case 10:
                // hi_bduss_cookie is added if absent and blanked in every row.
                if (!hasColumn(db, "users", "hi_bduss_cookie")) {
                    db.execSQL(buildAddColumnSql("users",
                            "hi_bduss_cookie", "TEXT"));
                }
                ContentValues hiBdussCookieValues = new ContentValues();
                hiBdussCookieValues.put("hi_bduss_cookie", "");
                db.update("users", hiBdussCookieValues, null, null);
            //fall through
            case 11:
                // employee_entity is added if absent and blanked in every row.
                if (!hasColumn(db, "users", "employee_entity")) {
                    db.execSQL(buildAddColumnSql("users",
                            "employee_entity", "TEXT"));
                }
                ContentValues EmployeeEntitiesValues = new ContentValues();
                EmployeeEntitiesValues.put("employee_entity", "");
                db.update("users", EmployeeEntitiesValues, null, null);
            //fall through
            case 12:
                // corp_email and corp_email_password are both added if absent and blanked in every
                // row.
                if (!hasColumn(db, "users", "corp_email")) {
                    db.execSQL(buildAddColumnSql("users",
                            "corp_email", "TEXT"));
                }
                ContentValues corpEmailValues = new ContentValues();
                corpEmailValues.put("corp_email", "");
                db.update("users", corpEmailValues, null, null);

                if (!hasColumn(db, "users", "corp_email_password")) {
                    db.execSQL(buildAddColumnSql("users",
                            "corp_email_password", "TEXT"));
                }
                ContentValues corpPasswordValues = new ContentValues();
                corpPasswordValues.put("corp_email_password", "");
                db.update("users", corpPasswordValues, null, null);
            //fall through
            case 13:
                //国家地区
                if (!hasColumn(db, "users", "countryOrRegion")) {
                    // countryOrRegion is added if absent and blanked in every row.
                    db.execSQL(buildAddColumnSql("users",
                            "countryOrRegion", "TEXT"));
                }
                ContentValues countryOrRegionValues = new ContentValues();
                countryOrRegionValues.put("countryOrRegion", "");
                db.update("users", countryOrRegionValues, null, null);
            //fall through
            case 14:
                // Step 14 adds hiaccount_cookie, user_type, device_id, device_id_type and uid. All
                // are blanked except user_type, which is set to 1 in every row.
                if (!hasColumn(db, "users", "hiaccount_cookie")) {
                    db.execSQL(buildAddColumnSql("users",
                            "hiaccount_cookie", "TEXT"));
                }
                ContentValues hiAccountCookieValues = new ContentValues();
                hiAccountCookieValues.put("hiaccount_cookie", "");
                db.update("users", hiAccountCookieValues, null, null);

                if (!hasColumn(db, "users", "user_type")) {
                    db.execSQL(buildAddColumnSql("users",
                            "user_type", "INTEGER"));
                }
                ContentValues userTypeValues = new ContentValues();
                userTypeValues.put("user_type", 1);
                db.update("users", userTypeValues, null, null);

                if (!hasColumn(db, "users", "device_id")) {
                    db.execSQL(buildAddColumnSql("users",
                            "device_id", "TEXT"));
                }
                ContentValues deviceIdValues = new ContentValues();
                deviceIdValues.put("device_id", "");
                db.update("users", deviceIdValues, null, null);

                if (!hasColumn(db, "users", "device_id_type")) {
                    db.execSQL(buildAddColumnSql("users",
                            "device_id_type", "TEXT"));
                }
                ContentValues deviceIdTypeValues = new ContentValues();
                deviceIdTypeValues.put("device_id_type", "");
                db.update("users", deviceIdTypeValues, null, null);

                if (!hasColumn(db, "users", "uid")) {
                    db.execSQL(buildAddColumnSql("users",
                            "uid", "TEXT"));
                }
                ContentValues uidValues = new ContentValues();
                uidValues.put("uid", "");
                db.update("users", uidValues, null, null);
            //fall through

            case 15:
                //修改is_login
                ContentValues isLoginValues = new ContentValues();
                // Step 15 adds no column; it sets is_login to 2 in every existing row.
                isLoginValues.put("is_login", 2);
                db.update("users", isLoginValues, null, null);
            // Steps 16 and 17 only add columns and write no defaults, so existing rows hold NULL
            // in acc_token, security_msg, hiuss and the beep columns.
            case 16:
                //acc_token
                if (!hasColumn(db, "users", "acc_token")) {
                    db.execSQL(buildAddColumnSql("users",
                            "acc_token", "TEXT"));
                }
                //security_msg
                if (!hasColumn(db, "users", "security_msg")) {
                    db.execSQL(buildAddColumnSql("users",
                            "security_msg", "TEXT"));
                }
                //hiuss
                if (!hasColumn(db, "users", "hiuss")) {
                    db.execSQL(buildAddColumnSql("users",
                            "hiuss", "TEXT"));
                }
            case 17:
                //beep_agent_id
                if (!hasColumn(db, "users", "beep_agent_id")) {
                    db.execSQL(buildAddColumnSql("users",
                            "beep_agent_id", "LONG"));
                }
                //beep_tgt
                if (!hasColumn(db, "users", "beep_tgt")) {
                    db.execSQL(buildAddColumnSql("users",
                            "beep_tgt", "TEXT"));
                }
                //beep_isRefresh
                if (!hasColumn(db, "users", "beep_isRefresh")) {
                    db.execSQL(buildAddColumnSql("users",
                            "beep_isRefresh", "INTEGER"));
                }
            // employee_medals is the last column added and is blanked in every row; the step then
            // falls into default.
            case 18:
                //employee_medals
                if (!hasColumn(db, "users", "employee_medals")) {
                    db.execSQL(buildAddColumnSql("users",
                            "employee_medals", "TEXT"));
                }
                ContentValues medalValues = new ContentValues();
                medalValues.put("employee_medals", "");
                db.update("users", medalValues, null, null);
            // Any oldVersion not listed jumps straight here and changes nothing.
            default:
                break;
        }
    }
}
