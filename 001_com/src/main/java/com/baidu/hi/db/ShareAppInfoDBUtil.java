/*
 * Stores third-party app info for the current account in share_app_info, located by app_key, with
 * the full record kept as JSON in app_info. Writes carry only app_key, app_info and app_last_time.
 * Reads rebuild the object from the JSON and then set its request id from app_id. saveShareAppInfo
 * passes that id to updateEntityById to overwrite an existing row.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.ShareAppInfo;
import com.baidu.hi.logic.ServerTimeManager;

/**
 * 三方应用数据库操作
 */
public class ShareAppInfoDBUtil extends BaseDao {

    /**
     * Null when there is no user id; otherwise one instance per user under userId +
     * "_ShareAppInfoDBUtil", created under the class lock after a second map check.
     */
    public static ShareAppInfoDBUtil getInstance() {
        ShareAppInfoDBUtil mDBUtils = null;
        final String userId = AccountManager.getInstance().getUserId();
        if (userId != null && !userId.isEmpty()) {
            final String key = userId + "_" + "ShareAppInfoDBUtil";
            mDBUtils = (ShareAppInfoDBUtil) dbUtilMap.get(key);
            if (mDBUtils == null) {
                synchronized (ShareAppInfoDBUtil.class) {
                    mDBUtils = (ShareAppInfoDBUtil) dbUtilMap.get(key);
                    if (mDBUtils == null) {
                        mDBUtils = new ShareAppInfoDBUtil(userId);
                        dbUtilMap.put(key, mDBUtils);
                    }
                }
            }
        }
        noOp(mDBUtils, userId, "ShareAppInfoDBUtil");
        return mDBUtils;
    }

    private ShareAppInfoDBUtil(final String userId) {
        super(userId);
    }

    public ShareAppInfo parseShareAppInfo(final Cursor cursor) {
        final String jsonStr = cursor.getString(cursor.getColumnIndex("app_info"));
        // The object is built from the JSON column, and request id and fetch time are then set
        // from their own columns rather than from the JSON.
        final ShareAppInfo appInfo = ShareAppInfo.parseShareAppInfo(jsonStr);
        appInfo.setRequestId(cursor.getLong(cursor.getColumnIndex("app_id")));
        appInfo.setFetchTime(cursor.getLong(cursor.getColumnIndex("app_last_time")));
        return appInfo;
    }

    public ContentValues toContentValues(final ShareAppInfo shareAppInfo) {
        // app_id is not written, so an update leaves a row's id unchanged.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("app_key", shareAppInfo.getApiKey());
        contentValues.put("app_info", shareAppInfo.getJson());
        contentValues.put("app_last_time", shareAppInfo.getFetchTime());
        return contentValues;
    }

    @Override
    protected String getTableName() {
        return "share_app_info";
    }

    @Override
    protected String[] getColumns() {
        return new String[]{"app_id",
                "app_key", "app_info",
                "app_last_time"};
    }

    @Override
    public ContentValues toContentValues(final Object obj) {
        ShareAppInfo shareAppInfo = (ShareAppInfo) obj;
        return toContentValues(shareAppInfo);
    }

    @Override
    public Object fromCursor(final Cursor cursor) {
        return parseShareAppInfo(cursor);
    }

    /**
     * 保存应用信息
     * @param appInfo 应用信息
     */
    public void saveShareAppInfo(final ShareAppInfo appInfo){
        // The fetch time is stamped before either branch, so both the update and the insert store
        // the current server time.
        appInfo.setFetchTime(ServerTimeManager.getInstance().getServerTime());
        final ShareAppInfo shareAppInfo= (ShareAppInfo) findOneWhere("app_key=?",
                new String[] {appInfo.getApiKey()});
        // A row that already has this app_key is overwritten through its app_id; only when none is
        // found is a new row inserted.
        if(shareAppInfo != null){
            updateEntityById(appInfo, shareAppInfo.getRequestId());
            return;
        }
        insertEntity(appInfo);
    }

    /**
     * 根据应用key获取appInfo
     * @param appId 应用key
     * @return 取值
     */
    public ShareAppInfo findByAppKey(final String appId) {
        return  (ShareAppInfo) findOneWhere("app_key=?", new String[] {appId});
    }

}
