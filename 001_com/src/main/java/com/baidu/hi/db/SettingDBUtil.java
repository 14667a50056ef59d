/*
 * Reads and writes per-user app settings, kept as 0/1 integers in the setting table's row whose
 * _id is 1. Each enable or disable method writes one column through set and then re-reads the row,
 * so callers get the stored state after the write. setUseGroupAssistant also updates conversation
 * rows, and clearAllCloudFile empties two file tables, both through this user's database.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.AppSetting;
import com.baidu.hi.utils.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;

public class SettingDBUtil extends BaseDao {
    /**
     * Order matters: index 0 is _id and indexes 1 to 8 are the flags used by readSetting,
     * toContentValues and each set call, so inserting a name in the middle shifts all of them.
     */
    public static final String[] COLUMNS = new String[]{"_id", "sound", "shock", "push_message",
            "sync_conversation", "sync_message", "multipeer_online", "show_detail",
            "use_group_assistant"};

    /**
     * The row that set and getSetting target.
     */
    private final int settingRowId = 1;

    private SettingDBUtil(String userId) {
        super(userId);
    }

    private void set(String column, int value) {
        // Builds the UPDATE by concatenation. Each caller passes a COLUMNS entry and 0 or 1; for
        // example, set("sound", 0) runs update setting SET sound = 0 WHERE _id = 1. The result of
        // execSql is dropped.
        String sql = "update setting SET " + column + " = " + value + " WHERE _id =  " + settingRowId;
        execSql(sql);
    }

    /**
     * Returns null without a signed-in user; otherwise it returns one instance per user id,
     * created once under the class lock.
     */
    public static SettingDBUtil getInstance() {
        String userTag = AccountManager.getInstance().getCurrentUserId();
        SettingDBUtil cache = null;
        if (userTag != null && !userTag.isEmpty()) {
            String mapKey = userTag + "_" + "SettingDBUtil";
            cache = (SettingDBUtil) dbUtilMap.get(mapKey);
            if (cache == null) {
                synchronized (SettingDBUtil.class) {
                    cache = (SettingDBUtil) dbUtilMap.get(mapKey);
                    if (cache == null) {
                        cache = new SettingDBUtil(userTag);
                        dbUtilMap.put(mapKey, cache);
                    }
                }
            }
        }
        noOp(cache, userTag, "SettingDBUtil");
        return cache;
    }

    @Override
    protected String getTableName() {
        return "setting";
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public ContentValues toContentValues(Object item) {
        return toContentValues((AppSetting) item);
    }

    /**
     * create AppSetting by cursor.
     *
     * @param cursor
     *            cursor
     * @return AppSetting
     */
    public AppSetting readSetting(Cursor cursor) {
        LogUtil.d("SettingDBUtil", "======>create()");

        AppSetting as = new AppSetting();
        as.sound = getBoolean(cursor, COLUMNS[1]);
        as.shock = getBoolean(cursor, COLUMNS[2]);
        as.pushMessage = getBoolean(cursor, COLUMNS[3]);
        as.syncConversation = getBoolean(cursor, COLUMNS[4]);
        as.syncMessage = getBoolean(cursor, COLUMNS[5]);
        as.multipeerOnline = getBoolean(cursor, COLUMNS[6]);
        as.showDetail = getBoolean(cursor, COLUMNS[7]);
        as.useGroupAssistant = getBoolean(cursor, COLUMNS[8]);

        LogUtil.d("SettingDBUtil", "settins is " + as);
        return as;
    }

    /**
     * AppSetting to ContentValues.
     *
     * @param setting
     *            appSetting
     * @return ContentValues
     */
    public ContentValues toContentValues(AppSetting setting) {
        ContentValues values = new ContentValues();

        // Booleans are stored as 1 or 0, and _id is not written.
        values.put(COLUMNS[1], setting.sound ? 1 : 0);
        values.put(COLUMNS[2], setting.shock ? 1 : 0);
        values.put(COLUMNS[3], setting.pushMessage ? 1 : 0);
        values.put(COLUMNS[4], setting.syncConversation ? 1 : 0);
        values.put(COLUMNS[5], setting.syncMessage ? 1 : 0);
        values.put(COLUMNS[6], setting.multipeerOnline ? 1 : 0);
        values.put(COLUMNS[7], setting.showDetail ? 1 : 0);
        values.put(COLUMNS[8], setting.useGroupAssistant ? 1 : 0);

        return values;
    }

    public AppSetting getSetting() {
        return (AppSetting) get(settingRowId);
    }

    /**
     * set sync conversation enable.
     */
    public AppSetting enableSyncConversation() {
        set(COLUMNS[4], 1);
        // Re-reading after set returns what the row now holds, not a copy patched in memory.
        return getSetting();
    }

    /**
     * set sync conversation disable.
     */
    public AppSetting disableSyncConversation() {
        set(COLUMNS[4], 0);
        return getSetting();
    }

    /**
     * set sync message enable.
     */
    public AppSetting enableSyncMessage() {
        set(COLUMNS[5], 1);
        return getSetting();
    }

    /**
     * set sync message disable.
     */
    public AppSetting disableSyncMessage() {
        set(COLUMNS[5], 0);
        return getSetting();
    }

    /**
     * set sound enable.
     */
    public AppSetting enableSound() {
        set(COLUMNS[1], 1);
        return getSetting();
    }

    /**
     * set sound disable.
     */
    public AppSetting disableSound() {
        set(COLUMNS[1], 0);
        return getSetting();
    }

    /**
     * set shock enable.
     */
    public AppSetting enableShock() {
        set(COLUMNS[2], 1);
        return getSetting();
    }

    /**
     * set shock disable.
     */
    public AppSetting disableShock() {
        set(COLUMNS[2], 0);
        return getSetting();
    }

    /**
     * set push message enable.
     */
    public AppSetting enablePushMessage() {
        set(COLUMNS[3], 1);
        return getSetting();
    }

    /**
     * set show message detail enable.
     */
    public AppSetting enableShowDetail() {
        set(COLUMNS[7], 1);
        return getSetting();
    }

    /**
     * set show message detail disable.
     */
    public AppSetting disableShowDetail() {
        set(COLUMNS[7], 0);
        return getSetting();
    }

    /**
     * set push message disable.
     */
    public AppSetting disablePushMessage() {
        set(COLUMNS[3], 0);
        return getSetting();
    }

    /**
     * set multipeer online enable.
     */
    public AppSetting enableMultipeerOnline() {
        set(COLUMNS[6], 1);
        return getSetting();
    }

    /**
     * set multipeer online disable.
     */
    public AppSetting disableMultipeerOnline() {
        set(COLUMNS[6], 0);
        return getSetting();
    }

    public boolean clearAllCloudFile() {
        SQLiteDatabase mDatabase = getDbHelper().getDatabase();
        try {
            // Both tables are cleared in one transaction. setTransactionSuccessful is reached only
            // if both deletes return, and endTransaction in finally then commits, or rolls back
            // otherwise. The method returns true whenever no exception escapes.
            mDatabase.beginTransaction();
            mDatabase.delete("movie_play", null, null);
            mDatabase.delete("cloud_file", null, null);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        return true;
    }

    public AppSetting setUseGroupAssistant(boolean enable) {
        set(COLUMNS[8], enable ? 1 : 0);

        ContentValues conversationContentValues = new ContentValues();
        // Enabling sets effective 1 and group_assistant_status 0 on every conversation row with
        // msg_type 1001. Disabling sets effective 0 and group_assistant_status -1.
        conversationContentValues.put("effective", enable ? 1 : 0);
        conversationContentValues.put("group_assistant_status", enable ? 0 : -1);

        ConversationDBUtil.getInstance().updateWhere(conversationContentValues,
                "msg_type=?", new String[]{"1001"});
        return getSetting();
    }

    /**
     * 打开数据库.
     */
    public void warmUpDatabase() {
        // The returned database object is not kept; only the call itself is wanted.
        getDbHelper().getDatabase();
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return readSetting(cursor);
    }
}
