/*
 * Stores pinned chat events for the current account in the pinevent table, built on BaseDao's
 * generic helpers. getInstance returns one cached instance per current user id. The overrides of
 * getTableName, getColumns, fromCursor and toContentValues give BaseDao the table and the mapping
 * between rows and PinEventListResponse.EventItem objects. deleteEvent removes rows by uuid inside
 * a transaction. findNormalByChat lists one chat's events whose template is NORMAL.
 */
package com.baidu.hi.pinevent;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.bean.response.PinEventListResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 聊天置顶信息db操作相关
 */
public class PinEventDBUtil extends BaseDao {

    /**
     * Column list handed to BaseDao through getColumns. readEvent does not rely on its order,
     * because it looks up every column by name.
     */
    private static final String[] COLUMNS = {
            "agent_id",
            "corp_id",
            "agent_id",
            "chat_id",
            "chat_type",
            "msg_data_id",
            "msg_data",
            "msg_data_template",
            "msg_data_type",
            "msg_data_tag",
            "status",
            "createtime",
            "timestamp",
            "uuid",
            "updatetime",
            "agent_name"
    };

    /**
     * One instance per account, cached in BaseDao.dbUtilMap under "<user id>_PinEventDBUtil", e.g.
     * "4004_PinEventDBUtil". With a null or empty user id no lookup happens, and null is
     * handed to noOp.
     */
    public static PinEventDBUtil getInstance() {
        PinEventDBUtil instance = null;
        String accountName = AccountManager.getInstance().getCurrentUserId();
        if (accountName != null && !accountName.isEmpty()) {
            String key = accountName + "_" + "PinEventDBUtil";
            instance = (PinEventDBUtil) BaseDao.dbUtilMap.get(key);
            if (instance == null) {
                // The second lookup inside the lock stops two threads that both missed the first
                // lookup from creating and storing two instances under one key.
                synchronized (PinEventDBUtil.class) {
                    instance = (PinEventDBUtil) BaseDao.dbUtilMap.get(key);
                    if (instance == null) {
                        instance = new PinEventDBUtil(accountName);
                        BaseDao.dbUtilMap.put(key, instance);
                    }
                }
            }
        }
        BaseDao.noOp(instance, accountName, "PinEventDBUtil");

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance. The account id is passed to
     * BaseDao.
     */
    private PinEventDBUtil(String name) {
        super(name);
    }

    @Override
    protected String getTableName() {
        // deleteEvent uses this same table name as a literal, so a rename must change both places.
        return "pinevent";
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * Each column is located by name through getColumnIndex, so the cursor may return the columns
     * in any order, but all fifteen named columns must be present.
     */
    protected PinEventListResponse.EventItem readEvent(Cursor cursor) {
        PinEventListResponse.EventItem entry = new PinEventListResponse.EventItem();
        entry.corpId = cursor.getLong(cursor.getColumnIndex("corp_id"));
        entry.agentId = cursor.getInt(cursor.getColumnIndex("agent_id"));
        entry.chatId = cursor.getLong(cursor.getColumnIndex("chat_id"));
        entry.chatType = cursor.getInt(cursor.getColumnIndex("chat_type"));
        entry.msgDataId = cursor.getString(cursor.getColumnIndex("msg_data_id"));
        entry.msgData = cursor.getString(cursor.getColumnIndex("msg_data"));
        entry.msgDataTemplate = cursor.getString(cursor.getColumnIndex("msg_data_template"));
        entry.msgDataType = cursor.getInt(cursor.getColumnIndex("msg_data_type"));
        entry.msgDataTag = cursor.getString(cursor.getColumnIndex("msg_data_tag"));
        entry.status = cursor.getInt(cursor.getColumnIndex("status"));
        entry.createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
        entry.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        entry.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        entry.agentName = cursor.getString(cursor.getColumnIndex("agent_name"));

        // 记录更新时间
        entry.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));

        return entry;
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readEvent(cursor);
    }

    /**
     * Keys are column names, and each value comes straight from the matching EventItem field,
     * including updateTime.
     */
    protected ContentValues toContentValues(PinEventListResponse.EventItem entry) {
        ContentValues cv = new ContentValues();

        cv.put("agent_id", entry.agentId);
        cv.put("corp_id", entry.corpId);
        cv.put("agent_id", entry.agentId);
        cv.put("chat_id", entry.chatId);
        cv.put("chat_type", entry.chatType);
        cv.put("msg_data_id", entry.msgDataId);
        cv.put("msg_data", entry.msgData);
        cv.put("msg_data_template", entry.msgDataTemplate);
        cv.put("msg_data_type", entry.msgDataType);
        cv.put("msg_data_tag", entry.msgDataTag);
        cv.put("status", entry.status);
        cv.put("createtime", entry.createTime);
        cv.put("timestamp", entry.timestamp);
        cv.put("uuid", entry.uuid);
        cv.put("agent_name", entry.agentName);
        // 记录更新时间
        cv.put("updatetime", entry.updateTime);

        return cv;
    }

    @Override
    protected ContentValues toContentValues(Object item) {
        return toContentValues((PinEventListResponse.EventItem) item);
    }

    /**
     * A null entry counts as success, since there is nothing to delete. Every row with the entry's
     * uuid is removed, and deleting zero rows still returns true. Obtaining the database happens
     * outside the try, so an exception there reaches the caller instead of returning false.
     */
    public boolean deleteEvent(PinEventListResponse.EventItem entry) {
        boolean result = false;
        if (entry == null) {
            result = true;
            return result;
        }

        SQLiteDatabase sdb = getDbHelper().getDatabase();
        sdb.beginTransaction();
        try {
            sdb.delete("pinevent", "uuid = ?", new String[]{entry.uuid});
            // Only reached if delete did not throw. Without this call, endTransaction in the
            // finally block rolls the delete back.
            sdb.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            LogUtil.e("PinEventDBUtil", "", e);
            // The error is logged and reported as false. The finally block still ends the
            // transaction, which then rolls back.
            result = false;
        } finally {
            sdb.endTransaction();
        }

        return result;
    }

    /**
     * Returns only rows for this one chat whose template is exactly NORMAL. The numbers are bound
     * as decimal strings; for example, chatId 1001 and chatType 2 bind as "1001" and "2".
     */
    public List<PinEventListResponse.EventItem> findNormalByChat(long chatId, int chatType) {
        return findList("chat_id = ? AND chat_type = ? AND msg_data_template = ?", new String[] {Long.toString(chatId)
                , Integer.toString(chatType), "NORMAL"}, null);
    }
}
