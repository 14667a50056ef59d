/*
 * Reads and writes Logo rows in the "logo" table of the shared common database, reached through a
 * CommonDatabaseHelper kept in a process-wide cache. getInstance creates the DAO once, and the
 * constructor reuses or creates that helper. Every write holds CommonDatabaseHelper.lock, so
 * writes are serialized with other users of that lock. toValues and toLogo convert between Logo
 * objects and rows field by field. Failures are logged, not thrown: writes then return 0 and
 * lookups return null.
 */
package com.baidu.hi.l;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.CommonDatabaseHelper;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class LogoDao {
    /**
     * Static, and set by the constructor. It stays null until getInstance has run once, and every
     * query and write reads it.
     */
    public static CommonDatabaseHelper commonHelper;
    //允许操作的字段
    private static final String[] COLUMNS = new String[]{
            "_id",
            "from_time",
            "to_time",
            "add_time",
            "image_url",
            "image_md5",
            "file_size"
    };

    private LogoDao() {
        LogUtil.i("LogoDBUtil", "LogoDBUtil:LogoDBUtil()");
        // Looked up and filled under the shared lock, so two threads cannot each create and cache
        // their own "common" helper.
        synchronized (CommonDatabaseHelper.lock) {
            commonHelper = (CommonDatabaseHelper) CommonDatabaseHelper.helperCache.get("common");
            if (commonHelper == null) {
                LogUtil.i("LogoDBUtil", "LogoDBUtil:CommonSQLHelper");
                commonHelper = new CommonDatabaseHelper();
                CommonDatabaseHelper.helperCache.put("common", commonHelper);
            }
        }
    }

    public static LogoDao getInstance() {
        // Double-checked: the first read takes no lock, and the second read inside the class lock
        // picks up an instance that another thread cached while this one waited. The instance is
        // kept in utilCache rather than a static field.
        LogoDao instance = (LogoDao) CommonDatabaseHelper.utilCache.get("LogoDBUtil");
        if (instance == null) {
            synchronized (LogoDao.class) {
                instance = (LogoDao) CommonDatabaseHelper.utilCache.get("LogoDBUtil");
                if (instance == null) {
                    instance = new LogoDao();
                    CommonDatabaseHelper.utilCache.put("LogoDBUtil", instance);
                }
            }
        }
        return instance;
    }

    /**
     * *Cursor 转化为Logo*.
     */
    private Logo toLogo(Cursor cursor) {
        // Reads the cursor's current row by column name, so the caller must position the cursor
        // first.
        Logo logo = new Logo();

        logo.setId(BaseDao.getLong(cursor, "_id"));
        logo.setFromTime(BaseDao.getLong(cursor, "from_time"));
        logo.setToTime(BaseDao.getLong(cursor, "to_time"));
        logo.setAddTime(BaseDao.getLong(cursor, "add_time"));
        logo.setUrl(BaseDao.getString(cursor, "image_url"));
        logo.setMd5(BaseDao.getString(cursor, "image_md5"));
        logo.setFileSize(BaseDao.getLong(cursor, "file_size"));

        return logo;
    }

    /**
     * *Logo 转化为ContentValues*.
     */
    private ContentValues toValues(Logo logo) {
        ContentValues values = new ContentValues();

        // _id is included, so the caller's id is written along with the other columns.
        values.put("_id", logo.getId());
        values.put("from_time", logo.getFromTime());
        values.put("to_time", logo.getToTime());
        values.put("add_time", logo.getAddTime());
        values.put("image_url", logo.getUrl());
        values.put("image_md5", logo.getMd5());
        values.put("file_size", logo.getFileSize());

        return values;
    }

    /**
     * *统一查询方法*.
     */
    private Cursor query(String[] columns, String selection, String[] selectionArgs,
                         String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        // Takes the instance monitor and then the shared database lock. If the query throws, the
        // result is null, so callers must null-check it, as findByImageUrl does.
        synchronized (this) {
            synchronized (CommonDatabaseHelper.lock) {
                try {
                    cursor = commonHelper.getDatabase().query("logo", columns, selection, selectionArgs,
                            groupBy, having, orderBy);
                } catch (Exception e) {
                    LogUtil.e("LogoDBUtil", "find-query exception!");
                }
            }
        }
        return cursor;
    }

    /**
     * *关闭游标*.
     */
    private void closeCursor(Cursor cursor) {
        // Does nothing for a null cursor or one that is already closed, so it can be called on
        // every path.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * *删除全部Logo*.
     */
    public void deleteAll() {
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = commonHelper.getDatabase();
                // A null where clause deletes every row. Exceptions and Errors are both logged and
                // swallowed.
                db.delete("logo", null, null);
            } catch (Exception e) {
                LogUtil.e("LogoDBUtil", e.getMessage());
            } catch (Error e1) {
                LogUtil.e("LogoDBUtil", e1.getMessage());
            }
        }
    }

    /**
     * *替换*.
     */
    public long replace(Logo logo) {
        // Stays 0 if getDatabase or replace throws. SQLiteDatabase.replace itself returns -1 for a
        // row it rejects, so 0 and -1 mean different failures.
        long ret = 0;
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = commonHelper.getDatabase();
                ContentValues values = toValues(logo);

                ret = db.replace("logo", null, values);
            } catch (Exception e) {
                LogUtil.e("LogoDBUtil", e.getMessage());
            } catch (Error e1) {
                LogUtil.e("LogoDBUtil", e1.getMessage());
            }
        }
        return ret;
    }

    /**
     * *插入*.
     */
    public long insert(Logo logo) {
        // Stays 0 when an exception or Error occurs. A row that insert rejects without throwing
        // returns -1 instead.
        long ret = 0;
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = commonHelper.getDatabase();
                ContentValues values = toValues(logo);

                ret = db.insert("logo", null, values);
            } catch (Exception e) {
                LogUtil.e("LogoDBUtil", e.getMessage());
            } catch (Error e1) {
                LogUtil.e("LogoDBUtil", e1.getMessage());
            }
        }
        return ret;
    }

    /**
     * *插入LOGO列表*.
     */
    public void insertAll(List<Logo> logos) {
        synchronized (CommonDatabaseHelper.lock) {
            SQLiteDatabase db;
            try {
                // A null or empty list returns at once, without opening the database or starting a
                // transaction.
                if (logos != null && logos.size() > 0) {
                    db = commonHelper.getDatabase();
                    // All inserts share one transaction. If any insert throws before
                    // setTransactionSuccessful, the endTransaction in finally rolls back every row
                    // of this call. A -1 from an insert is ignored, and the loop goes on.
                    db.beginTransaction();
                    try {
                        for (Logo logo : logos) {
                            db.insert("logo", null, toValues(logo));
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                LogUtil.e("LogoDBUtil", e.getMessage());
            } catch (Error e1) {
                LogUtil.e("LogoDBUtil", e1.getMessage());
            }
        }
    }

    /**
     * * 通过IMAGE_URL查询Logo.
     */
    public Logo findByImageUrl(String imageUrl) {
        Cursor cursor = null;
        Logo logo = null;

        // A null url is replaced with an empty string before binding. It then matches rows whose
        // image_url is empty, never rows where the column is NULL.
        if ((imageUrl == null)) {
            imageUrl = "";
        }
        String selection = " image_url=? ";
        String[] selectionArg = {imageUrl};

        cursor = query(COLUMNS, selection, selectionArg, null, null, null);
        // Only the first matching row is converted. No order is given, so if several rows share
        // the url, SQLite decides which one comes first.
        if ((cursor != null) && (cursor.moveToFirst())) {
            logo = toLogo(cursor);
        }
        // The cursor is closed before returning, on every path, including when the query returned
        // null.
        closeCursor(cursor);
        return logo;
    }

}
