/*
 * Keeps the local records of web apps in the local_app table, one row per app_key, on a database
 * helper shared with other DAOs. A single instance lives in CommonDatabaseHelper.utilCache. It
 * reuses the helper cached under "common" in helperCache, or creates and caches one. Writes either
 * replace a whole row built from an AppEntity by toValues, or update chosen columns of the rows
 * that match an app_key. Reads query by app_key and map the first row back through cursorToEntity.
 * Every database call holds CommonDatabaseHelper.lock; where the instance lock is also taken, it
 * is always taken first.
 */
package com.baidu.hi.webapp.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.hi.common.CommonDatabaseHelper;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.data.entity.AppEntity;

/**
 * 对于app的本地数据库操作
 */
public class AppLocalDao {

    // app本地数据库操作表的名
    private static final String TABLE_NAME = "local_app";

    // app所有的属性
    private static final String[] columns = {
            "_id",// 属性ID
            "app_key",
            "upgrade_url",
            "download_url",
            "download_from",
            "thumbnail_url",
            "detail_screenshot_url",
            "package",
            "display_name",
            "description",
            "total_size",
            "mime_type",
            "baiduer",
            "version",
            "version_code",
            "goto_url",
            "status",
            "next_version",
            "last_update_time",
            "point_count",
            "download_path",
            "rank",
            "shortcut_file_path",
            "visible_download_ui",
            "min_api_level",
            "rating",
            "rating_count"
    };

    /**
     * 数据库helper
     */
    public static CommonDatabaseHelper dbHelper;


    /**
     * 单例模式的私有构造方法
     */
    private AppLocalDao() {
        LogUtil.i("HiAppLocalDBUtil",
                "HiAppLocalDBUtil:HiAppLocalDBUtil()");
        // The shared helper lock is held so that two threads can't both find no cached helper and
        // each create one. The static dbHelper set here is read by every database method below.
        synchronized (CommonDatabaseHelper.lock) {
            dbHelper = (CommonDatabaseHelper) CommonDatabaseHelper.helperCache.get("common");
            if (dbHelper == null) {
                LogUtil.i("HiAppLocalDBUtil",
                        "HiAppLocalDBUtil:CommonSQLHelper");
                dbHelper = new CommonDatabaseHelper();
                CommonDatabaseHelper.helperCache.put("common", dbHelper);
            }
        }
    }

    /**
     * 执行查询的操作
     *
     * @param columns       各条列名
     * @param selection     选择SQL
     * @param selectionArgs where后面的内容
     * @param groupBy       分组
     * @param having        限定
     * @param orderBy       排序方式
     * @return The cursor.
     */
    private Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // On an exception the error is logged and null is returned. Otherwise the returned cursor
        // is open and the caller owns it and must close it, as findByAppKey does through
        // closeCursor.
        net.sqlcipher.Cursor cursor = null;
        synchronized (this) {
            synchronized (CommonDatabaseHelper.lock) {
                try {
                    cursor = dbHelper.getDatabase().query(TABLE_NAME, columns,
                            selection, selectionArgs, groupBy, having, orderBy);
                } catch (Exception e) {
                    LogUtil.e("HiAppLocalDBUtil", "find-query exception!");
                }
            }
        }
        return cursor;
    }

    /**
     * 将查询到的数据转化为数据库实体
     *
     * @param cursor 游标
     * @return AppEntity数据库实体
     */
    private AppEntity cursorToEntity(Cursor cursor) {
        // The cursor must already be on a row, since each column is read by name through the
        // BaseDao helpers. The baiduer and visible_download_ui flags become true only when stored
        // as exactly 1, which matches toValues writing 1 or 0.
        AppEntity appEntity = new AppEntity();
        appEntity.setID(BaseDao.getInt(cursor,
                "_id"));
        appEntity.setAppKey(BaseDao.getString(cursor,
                "app_key"));
        appEntity.setUpgradeUrl(BaseDao.getString(cursor,
                "upgrade_url"));
        appEntity.setDownloadUrl(BaseDao.getString(cursor,
                "download_url"));
        appEntity.setDownloadFrom(BaseDao.getString(cursor,
                "download_from"));
        appEntity.setThumbnailUrl(BaseDao.getString(cursor,
                "thumbnail_url"));
        appEntity.setDetailScreenshotUrl(BaseDao.getString(cursor,
                "detail_screenshot_url"));
        appEntity.setPackage(BaseDao.getString(cursor,
                "package"));
        appEntity.setDisplayName(BaseDao.getString(cursor,
                "display_name"));
        appEntity.setDescription(BaseDao.getString(cursor,
                "description"));
        appEntity.setTotalSize(BaseDao.getLong(cursor,
                "total_size"));
        appEntity.setMimeType(BaseDao.getInt(cursor,
                "mime_type"));
        appEntity.setBaiduer(
                BaseDao.getInt(cursor, "baiduer") == 1);
        appEntity.setVersion(BaseDao.getString(cursor,
                "version"));
        appEntity.setVersionCode(BaseDao.getInt(cursor,
                "version_code"));
        appEntity.setGotoUrl(BaseDao.getString(cursor,
                "goto_url"));
        appEntity.setStatus(BaseDao.getInt(cursor,
                "status"));
        appEntity.setNextVersion(BaseDao.getInt(cursor,
                "next_version"));
        appEntity.setLastUpdateTime(BaseDao.getString(cursor,
                "last_update_time"));
        appEntity.setPointCount(BaseDao.getInt(cursor,
                "point_count"));
        appEntity.setDownloadPath(BaseDao.getString(cursor,
                "download_path"));
        appEntity.setRank(BaseDao.getInt(cursor, "rank"));
        appEntity.setShortcutFilePath(BaseDao.getString(cursor, "shortcut_file_path"));
        appEntity.setVisibleDownloadUi(BaseDao.getInt(cursor, "visible_download_ui") == 1);
        appEntity.setMinApiLevel(BaseDao.getInt(cursor, "min_api_level"));
        // Rating is stored as text. A null or empty value leaves the entity's default rating. A
        // value such as "abc" throws NumberFormatException, which is logged, so rating_count and
        // the rest of the row still load.
        String rating = null;
        try {
            rating = BaseDao.getString(cursor, "rating");
            if (!TextUtils.isEmpty(rating)) {
                appEntity.setRating(Float.valueOf(rating));
            }
        } catch (NumberFormatException e) {
            LogUtil.e("HiAppLocalDBUtil", "HiAppMarketEntity's rating is invalid!");
        }
        appEntity.setRatingCount(BaseDao.getLong(cursor, "rating_count"));
        return appEntity;
    }

    /**
     * 单例
     *
     * @return HiAppLocalDBUtil单例
     */
    public static AppLocalDao getInstance() {
        // This is a double-checked lookup. The first read avoids locking once an instance is
        // cached, and the second read, under the class lock, stops two threads from each building
        // one. The instance is kept in the shared utilCache under "HiAppLocalDBUtil", not in a
        // field of this class.
        Object util = (AppLocalDao) CommonDatabaseHelper.utilCache.get("HiAppLocalDBUtil");
        if (util == null) {
            synchronized (AppLocalDao.class) {
                util = (AppLocalDao) CommonDatabaseHelper.utilCache.get("HiAppLocalDBUtil");
                if (util == null) {
                    util = new AppLocalDao();
                    CommonDatabaseHelper.utilCache.put("HiAppLocalDBUtil", util);
                }
            }
            return (AppLocalDao) util;
        }
        return (AppLocalDao) util;
    }

    /**
     * 关闭查询到的游标
     *
     * @param cursor 游标
     */
    private void closeCursor(Cursor cursor) {
        // Null is accepted, because query returns null when it fails, and a cursor that is already
        // closed is left alone.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 将数据实体转化为ContentValue的数据
     *
     * @param appEntity 数据库实体
     * @return ContentValues 的值
     */
    private ContentValues toValues(AppEntity appEntity) {
        // Writes the same column names that cursorToEntity reads, including _id, so the row that
        // replace writes carries the entity's own id.
        ContentValues values = new ContentValues();
        values.put("_id", appEntity.getID());
        values.put("app_key",
                appEntity.getAppKey());
        values.put("upgrade_url",
                appEntity.getUpgradeUrl());
        values.put("download_url",
                appEntity.getDownloadUrl());
        values.put("download_from",
                appEntity.getDownloadFrom());
        values.put("thumbnail_url", appEntity.getThumbnailUrl());
        values.put("detail_screenshot_url",
                appEntity.getDetailScreenshotUrl());
        values.put("package",
                appEntity.getPackage());
        values.put("display_name",
                appEntity.getDisplayName());
        values.put("description",
                appEntity.getDescription());
        values.put("total_size",
                appEntity.getTotalSize());
        values.put("mime_type", appEntity.getMimeType());
        values.put("baiduer",
                appEntity.isBaiduer() ? 1 : 0);
        values.put("version",
                appEntity.getVersion());
        values.put("version_code",
                appEntity.getVersionCode());
        values.put("goto_url",
                appEntity.getGotoUrl());
        values.put("status",
                appEntity.getStatus());
        values.put("next_version",
                appEntity.getNextVersion());
        values.put("last_update_time",
                appEntity.getLastUpdateTime());
        values.put("point_count", appEntity.getPointCount());
        values.put("download_path",
                appEntity.getDownloadPath());
        values.put("rank", appEntity.getRank());
        values.put("shortcut_file_path",
                appEntity.getShortcutFilePath());
        values.put("visible_download_ui",
                appEntity.isVisibleDownloadUi() ? 1 : 0);
        values.put("min_api_level", appEntity.getMinApiLevel());
        // Rating goes in as text: for example 4.5f is stored as "4.5", which cursorToEntity parses
        // back with Float.valueOf.
        values.put("rating", String.valueOf(appEntity.getRating()));
        values.put("rating_count", appEntity.getRatingCount());
        return values;
    }

    /**
     * 根据appKey更新数据
     */
    public boolean update(String key, ContentValues values) {
        // Only the columns present in values are written, so callers can pass a partial set such
        // as a single download_path. The result is true only when at least one row with that
        // app_key changed.
        boolean ret = true;
        LogUtil.d("HiAppLocalDBUtil", "[update]<" + key + ">:"
                + values.toString());

        synchronized (CommonDatabaseHelper.lock) {
            try {
                // 根据appKey来进行更新
                String whereClause = "app_key=? ";
                String[] whereArgs = new String[]{key};
                int result = dbHelper.getDatabase()
                        .update(TABLE_NAME, values, whereClause,
                                whereArgs);
                // A result of 0 means no row has this app_key, and that is reported as false just
                // like a thrown Exception or Error.
                if (result <= 0)
                    ret = false;
            } catch (Exception e) {
                LogUtil.e("HiAppLocalDBUtil", e.getMessage());
                ret = false;
            } catch (Error e) {
                LogUtil.e("HiAppLocalDBUtil", e.getMessage());
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 替换其中的某一行
     */
    public boolean replace(AppEntity appEntity) {
        // Takes the instance lock and then the helper lock, the same order as query. The result
        // stays true unless replace throws an Exception or Error, which is logged and gives false.
        synchronized (this) {
            LogUtil.d("HiAppLocalDBUtil", "[replace]:"  + appEntity.toString());

            boolean ret = true;
            // 防止多部操作
            synchronized (CommonDatabaseHelper.lock) {
                try {
                    dbHelper.getDatabase().replace(TABLE_NAME, null,
                            toValues(appEntity));
                } catch (Exception e) {
                    LogUtil.e("HiAppLocalDBUtil", e.getMessage());
                    ret = false;
                } catch (Error e) {
                    LogUtil.e("HiAppLocalDBUtil", e.getMessage());
                    ret = false;
                }
            }
            return ret;
        }
    }

    /**
     * 通过apppkey来找到app
     *
     * @param key 传入的key值
     * @return 具体的app实体
     */
    public AppEntity findByAppKey(String key) {
        // Returns null when the query fails or no row matches. If several rows share the key, only
        // the first row returned is used. The cursor is closed on both paths.
        synchronized (this) {
            AppEntity result = null;
            String selection = "app_key=? ";
            String selectArgs[] = {key};
            Cursor cursor = query(columns, selection,
                    selectArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursorToEntity(cursor);
            }
            closeCursor(cursor);
            return result;
        }
    }

}
