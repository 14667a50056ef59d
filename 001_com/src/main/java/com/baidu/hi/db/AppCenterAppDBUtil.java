/*
 * Keeps per-app read and update timestamps for the current account in the appcenter_app table,
 * with one DAO instance per user id. Rows are written through toContentValues and read back
 * through parseAppInfo. mergeAppInfo and syncLastRead load a row with the inherited get, change
 * its timestamps in memory, then write it back with updateEntityById. Both only ever raise a
 * stored timestamp and never lower it.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.AppCenterApp;

/**
 * AppCenter 应用信息
 */
public class AppCenterAppDBUtil extends BaseDao {
    private AppCenterAppDBUtil(final String userId) {
        super(userId);
    }

    /**
     * Returns null when the account has no user id (null or empty). Otherwise it looks up a shared
     * map under userId + "_AppCenterAppDBUtil" and checks again inside the class lock, so two
     * threads asking for the same user end up with one instance.
     */
    public static AppCenterAppDBUtil getInstance() {
        AppCenterAppDBUtil mDBUtils = null;
        final String userId = AccountManager.getInstance().getUserId();
        if (userId != null && !userId.isEmpty()) {
            final String key = userId + "_" + "AppCenterAppDBUtil";
            mDBUtils = (AppCenterAppDBUtil) dbUtilMap.get(key);
            if (mDBUtils == null) {
                synchronized (AppCenterAppDBUtil.class) {
                    mDBUtils = (AppCenterAppDBUtil) dbUtilMap.get(key);
                    if (mDBUtils == null) {
                        mDBUtils = new AppCenterAppDBUtil(userId);
                        dbUtilMap.put(key, mDBUtils);
                    }
                }
            }
        }
        noOp(mDBUtils, userId, "AppCenterAppDBUtil");
        return mDBUtils;
    }

    public ContentValues toContentValues(final AppCenterApp appInfo) {
        final ContentValues contentValues = new ContentValues();
        // app_id
        contentValues.put("app_id", appInfo.appId);
        // last_read
        contentValues.put("last_read", appInfo.lastRead);
        // last_update
        contentValues.put("last_update", appInfo.lastUpdate);

        return contentValues;
    }

    /**
     * Merges a fetched record into the stored one field by field, keeping the larger value.
     * Example: incoming lastRead 5 and lastUpdate 3 against stored 4 and 7 gives stored 5 and 7,
     * which is saved and returned. Null input is returned as is. The incoming object is also
     * returned when there is no stored row or when the save does not succeed.
     */
    public AppCenterApp mergeAppInfo(AppCenterApp appInfo) {
        if (appInfo == null) {
            return appInfo;
        }
        AppCenterApp localAppInfo = (AppCenterApp) get(appInfo.appId);
        if (localAppInfo != null) {
            boolean needSave = false;
            if (appInfo.lastRead > localAppInfo.lastRead) {
                localAppInfo.lastRead = appInfo.lastRead;
                needSave = true;
            }
            if (appInfo.lastUpdate > localAppInfo.lastUpdate) {
                localAppInfo.lastUpdate = appInfo.lastUpdate;
                needSave = true;
            }
            // Writes only when some field grew, so equal or older input causes no database update.
            if (needSave) {
                if (!updateEntityById(localAppInfo, appInfo.appId)) {
                    return appInfo;
                }
            }
            return localAppInfo;
        } else {
            return appInfo;
        }
    }

    /**
     * 同步lastRead
     * @param entityId  应用ID
     * @return 返回更新值
     */
    public long syncLastRead(int entityId) {
        AppCenterApp localAppInfo = (AppCenterApp) get(entityId);
        if (localAppInfo != null) {
            // Lifts lastRead up to lastUpdate when lastUpdate is larger. For example, lastRead 10
            // with lastUpdate 15 gives 15, while a lastRead of 20 stays 20.
            long lastRead = localAppInfo.lastUpdate > localAppInfo.lastRead
                    ? localAppInfo.lastUpdate : localAppInfo.lastRead;

            localAppInfo.lastRead = lastRead;
            if (updateEntityById(localAppInfo, entityId)) {
                return lastRead;
            }
            return localAppInfo.lastRead;
        } else {
            // With no stored row for entityId the result is 0.
            return 0L;
        }
    }

    @Override
    protected String getTableName() {
        return "appcenter_app";
    }

    @Override
    protected String[] getColumns() {
        return new String[]{"app_id",
                "last_read",
                "last_update"
        };
    }

    @Override
    public ContentValues toContentValues(final Object obj) {
        AppCenterApp appCenterApp = (AppCenterApp) obj;
        return toContentValues(appCenterApp);
    }

    @Override
    public Object fromCursor(final Cursor cursor) {
        return parseAppInfo(cursor);
    }

    /**
     * Columns are read by name, so this does not depend on the order in getColumns.
     */
    public AppCenterApp parseAppInfo(final Cursor cursor) {
        final AppCenterApp appInfo = new AppCenterApp();
        appInfo.appId = cursor.getLong(cursor.getColumnIndex("app_id"));
        appInfo.lastRead = cursor.getLong(cursor.getColumnIndex("last_read"));
        appInfo.lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"));
        return appInfo;
    }
}
