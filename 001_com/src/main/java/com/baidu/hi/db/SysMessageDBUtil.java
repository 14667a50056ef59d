/*
 * Persists system and verification messages for the current account in system_message.
 * parseSysMessage and toContentValues map each of the 25 columns in getColumns to SysMessage
 * fields by name, including _id. The inherited generic methods reach them through fromCursor and
 * the Object overload of toContentValues. Status changes go through updateWhere with only the
 * status column set, matched either by _id or by the to_account, seq_id and req_type triple.
 * findLastByVerType runs its own query on the helper's database to fetch the single newest row of
 * one type.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

/**
 * 验证成员相关数据库操作的类
 */
public class SysMessageDBUtil extends BaseDao {

    /**
     * Null when there is no user id; otherwise one instance per user under userId +
     * "_SysMessageDBUtil", created under the class lock after a second map check.
     */
    public static SysMessageDBUtil getInstance() {
        SysMessageDBUtil mDBUtils = null;
        final String userId = AccountManager.getInstance().getUserId();
        if (userId != null && !userId.isEmpty()) {
            final String key = userId + "_" + "SysMessageDBUtil";
            mDBUtils = (SysMessageDBUtil) dbUtilMap.get(key);
            if (mDBUtils == null) {
                synchronized (SysMessageDBUtil.class) {
                    mDBUtils = (SysMessageDBUtil) dbUtilMap.get(key);
                    if (mDBUtils == null) {
                        mDBUtils = new SysMessageDBUtil(userId);
                        dbUtilMap.put(key, mDBUtils);
                    }
                }
            }
        }
        noOp(mDBUtils, userId, "SysMessageDBUtil");
        return mDBUtils;
    }

    private SysMessageDBUtil(final String userId) {
        super(userId);
    }

    /**
     * 解析系统消息对象
     *
     * @param cursor 待解析的Cursor对象
     * @return SysMessage 系统消息对象
     */
    protected SysMessage parseSysMessage(final Cursor cursor) {

        // Columns are looked up by name, so the cursor must come from a query that selected them
        // all, as getColumns does; their order there does not matter.
        final SysMessage sysMessage = new SysMessage();
        sysMessage.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        sysMessage.setVerType(cursor.getInt(cursor.getColumnIndex("ver_type")));
        sysMessage.setReqType(cursor.getInt(cursor.getColumnIndex("req_type")));
        sysMessage.setFromAccount(cursor.getString(cursor.getColumnIndex("from_account")));
        sysMessage.setToAccount(cursor.getString(cursor.getColumnIndex("to_account")));
        sysMessage.setFinisher(cursor.getString(cursor.getColumnIndex("finisher")));
        sysMessage.setSeqId(cursor.getInt(cursor.getColumnIndex("seq_id")));
        sysMessage.setAutoValidate(cursor.getInt(cursor.getColumnIndex("auto_validate")));
        sysMessage.setIsBiFriends(cursor.getInt(cursor.getColumnIndex("is_bifriends")));
        sysMessage.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        // The create, finish and base message values are read as longs, while msg_time below is
        // read as a string.
        sysMessage.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        sysMessage.setFinishTime(cursor.getLong(cursor.getColumnIndex("finish_time")));
        sysMessage.setBaseMsgId(cursor.getLong(cursor.getColumnIndex("basemsgid")));
        sysMessage.setMessage(cursor.getString(cursor.getColumnIndex("message")));

        sysMessage.setFromUid(cursor.getLong(cursor.getColumnIndex("from_uid")));
        sysMessage.setFromName(cursor.getString(cursor.getColumnIndex("from_name")));
        sysMessage.setToUid(cursor.getLong(cursor.getColumnIndex("to_uid")));
        sysMessage.setToName(cursor.getString(cursor.getColumnIndex("to_name")));
        sysMessage.setFinisherUid(cursor.getLong(cursor.getColumnIndex("finisher_uid")));
        sysMessage.setFinisherName(cursor
                .getString(cursor.getColumnIndex("finisher_name")));
        sysMessage.setPicType(cursor.getInt(cursor.getColumnIndex("pic_type")));
        sysMessage.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
        sysMessage.setMsgTime(cursor.getString(cursor.getColumnIndex("msg_time")));
        sysMessage
                .setDisplayType(cursor.getInt(cursor.getColumnIndex("display_type")));
        sysMessage.setDisplayMsg(cursor.getString(cursor.getColumnIndex("display_msg")));
        return sysMessage;
    }

    /**
     * 更新验证成员
     *
     * @param id      id
     * @param newType 新状态
     */
    public void updateStatus(final long id, final int newType) {
        // Only the status column changes; the id is bound as its decimal string, for example 42
        // becomes "42".
        ContentValues values = new ContentValues();
        values.put("status", newType);
        updateWhere(values, "_id=?", new String[]{id + ""});
    }

    protected ContentValues toContentValues(final SysMessage sysMessage) {
        final ContentValues contentValues = new ContentValues();
        // _id is written too, so an inserted row takes the id held by the message object.
        contentValues.put("_id", sysMessage.getId());
        contentValues.put("ver_type", sysMessage.getVerType());
        contentValues.put("req_type", sysMessage.getReqType());
        contentValues.put("from_account", sysMessage.getFromAccount());
        contentValues.put("to_account", sysMessage.getToAccount());
        contentValues.put("finisher", sysMessage.getFinisher());
        contentValues.put("seq_id", sysMessage.getSeqId());
        contentValues.put("auto_validate", sysMessage.getAutoValidate());
        contentValues.put("is_bifriends", sysMessage.getIsBiFriends());
        contentValues.put("status", sysMessage.getStatus());
        contentValues.put("create_time", sysMessage.getCreateTime());
        contentValues.put("finish_time", sysMessage.getFinishTime());
        contentValues.put("basemsgid", sysMessage.getBaseMsgId());
        contentValues.put("message", sysMessage.getMessage());
        contentValues.put("from_uid", sysMessage.getFromUid());
        contentValues.put("from_name", sysMessage.getFromName());
        contentValues.put("to_uid", sysMessage.getToUid());
        contentValues.put("to_name", sysMessage.getToName());
        contentValues.put("finisher_uid", sysMessage.getFinisherUid());
        contentValues.put("finisher_name", sysMessage.getFinisherName());
        contentValues.put("pic_type", sysMessage.getPicType());
        contentValues.put("picture", sysMessage.getPicture());
        contentValues.put("msg_time", sysMessage.getMsgTime());
        contentValues.put("display_type", sysMessage.getDisplayType());
        contentValues.put("display_msg", sysMessage.getDisplayMsg());
        return contentValues;
    }

    /**
     * 根据seqId更新这条数据的状态
     *
     * @param toAccount toAccount
     * @param seqId   seqId
     * @param reqType reqType
     * @param status  status
     */
    public void updateStatusBySeq(final long toAccount, final int seqId, final int reqType,
                                  final int status) {
        // All three keys must match. Numbers are bound as decimal strings, for example toAccount
        // 1001, seqId 7 and reqType 2 become "1001", "7" and "2".
        ContentValues values = new ContentValues();
        values.put("status", status);
        updateWhere(values, "to_account=? and seq_id=? and req_type=?",
                new String[]{toAccount + "", seqId + "", reqType + ""});
    }

    /**
     * The messages that whereClause selects (all with null), in orderBy order, at most limit rows.
     */
    public List<SysMessage> queryOrderBy(final String whereClause, final String[] whereArgs, final String orderBy,
                                         final String limit) {
        // Passes every argument unchanged to the inherited findListOrdered.
        return findListOrdered(whereClause, whereArgs, orderBy, limit);
    }

    /**
     * 根据VerType,查询该类型最近一条信息
     *
     * @param verType verType
     * @return sysMessage
     */
    public SysMessage findLastByVerType(final int verType) {
        Cursor cursor = null;

        try {
            // Selects rows of the given type sorted by msg_time descending with limit "0,1",
            // meaning offset 0 and one row, so at most the first row in that order comes back.
            cursor = getDbHelper().getDatabase().query(getTableName(), getColumns(),
                    "ver_type=?",
                    new String[]{verType + ""}, null, null,
                    "msg_time desc", "0,1");
        } catch (Exception e) {
            // A failed query is only logged; cursor stays null and the method falls through to
            // return null.
            LogUtil.e("SysMessageDBUtil", "findLastSysMsg-query");
        }

        if (cursor != null && cursor.getCount() > 0) {
            // The cursor starts before the first row, so one moveToNext lands on the single
            // result.
            cursor.moveToNext();
            SysMessage sysMessage = parseSysMessage(cursor);
            closeCursor(cursor);
            return sysMessage;
        }
        // No cursor or an empty result gives null.
        closeCursor(cursor);
        return null;
    }

    @Override
    protected Object fromCursor(final Cursor cursor) {
        return parseSysMessage(cursor);
    }

    @Override
    protected String getTableName() {
        return "system_message";
    }

    @Override
    protected String[] getColumns() {
        // Parsing goes by name, so this order does not matter, but every name parseSysMessage
        // reads must appear here because findLastByVerType selects exactly these columns.
        return new String[]{"_id",
                "ver_type",
                "req_type",
                "from_account",
                "to_account",
                "finisher",
                "seq_id",
                "auto_validate",
                "is_bifriends",
                "status",
                "create_time",
                "finish_time",
                "basemsgid",
                "message",
                "from_uid",
                "from_name",
                "to_uid",
                "to_name",
                "finisher_uid",
                "finisher_name",
                "pic_type",
                "picture",
                "msg_time",
                "display_type",
                "display_msg"};
    }

    /**
     * Entry point for the generic base methods; anything other than a SysMessage fails the cast
     * with ClassCastException.
     */
    @Override
    protected ContentValues toContentValues(final Object object) {
        return toContentValues((SysMessage) object);
    }

}
