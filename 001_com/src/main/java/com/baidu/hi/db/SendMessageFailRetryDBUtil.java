/*
 * Keeps outgoing messages in the sendmessage_failretry table so they can be resent. insertMessage
 * records a message stamped with the current time, and findTimedOut and findStaleByProtocol pick
 * entries older than 2 and 20 seconds. increaseSendCount raises an entry's send_count in the
 * database, while hasExceededRetries and existsById delete entries. Those three writing calls lock
 * on the instance, which getInstance caches per user id.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.SendRecord;

import java.util.List;

/**
 * Data access for the sendmessage_failretry table, which holds outgoing messages to be resent. One
 * instance per user, cached in dbUtilMap.
 */
public class SendMessageFailRetryDBUtil extends BaseDao {

    public SendMessageFailRetryDBUtil(String userId) {
        super(userId);
    }

    /**
     * Returns null with no signed-in user. Otherwise it returns the instance cached under the user
     * id plus "_SendMessageFailRetryDBUtil", created under the class lock after a second lookup.
     */
    public static SendMessageFailRetryDBUtil getInstance() {
        String userTag = AccountManager.getInstance().getCurrentUserId();
        SendMessageFailRetryDBUtil cache = null;
        if (userTag != null && !userTag.isEmpty()) {
            String mapKey = userTag + "_" + "SendMessageFailRetryDBUtil";
            cache = (SendMessageFailRetryDBUtil) dbUtilMap.get(mapKey);
            if (cache == null) {
                synchronized (SendMessageFailRetryDBUtil.class) {
                    cache = (SendMessageFailRetryDBUtil) dbUtilMap.get(mapKey);
                    if (cache == null) {
                        cache = new SendMessageFailRetryDBUtil(userTag);
                        dbUtilMap.put(mapKey, cache);
                    }
                }
            }
        }
        noOp(cache, userTag, "SendMessageFailRetryDBUtil");
        return cache;
    }

    @Override
    protected String getTableName() {
        return "sendmessage_failretry";
    }

    @Override
    protected String[] getColumns() {
        return new String[]{"_id", "send_seq_id", "send_protocol_type",
                "send_data_body", "send_is_xp_type", "send_timestamp",
                "send_count", "send_ext1", "send_ext2", "send_ext3"};
    }

    @Override
    public ContentValues toContentValues(Object item) {
        return toContentValues((SendRecord) item);
    }

    /**
     * 插入发送记录.
     *
     * @param protocolType
     *            协议类型
     * @param isXpType
     *            是否是xp协议
     * @param sendSeqId
     *            资源序列号
     * @param dataBody
     *            dataBody
     * @return 插入的行id
     */
    public long insertMessage(String protocolType, int isXpType, int sendSeqId, String dataBody,
            String markLabelForLooking) {

        SendRecord sendRecord = new SendRecord();
        sendRecord.setSendProtocolType(protocolType);
        sendRecord.setSendIsXpType(isXpType);
        sendRecord.setSendSeqId(sendSeqId);
        sendRecord.setSendDataBody(dataBody);
        // This timestamp is what both finders compare against. A message inserted at 10,000 ms is
        // first returned by findTimedOut once the clock passes 12,000 ms, because the cutoff is
        // now minus 2,000 and the test is strictly less than.
        sendRecord.setSendTimestamp(System.currentTimeMillis());
        // send_ext1 is written only for a non-empty label, and findByExt1 later finds the record
        // by that label.
        if (!TextUtils.isEmpty(markLabelForLooking)) {
            sendRecord.setSendExt1(markLabelForLooking);
        }

        return insertEntity(sendRecord);
    }

    public List<SendRecord> findTimedOut() {
        long now = System.currentTimeMillis();
        String selection = " send_timestamp<?";
        // The cutoff is passed as a string argument, and the oldest _id comes first.
        String[] selectionArgs = {"" + (now - 2000)};
        String orderBy = "_id asc";
        return findList(selection, selectionArgs, orderBy);
    }

    /**
     * Deletes every row whose send_count is above 15, that is 16 or more, and returns
     * deleteWhere's result.
     */
    public boolean hasExceededRetries() {
        String selection = " send_count>?";
        String[] selectionArgs = {"15"};
        boolean result;
        // Locking on this serializes the delete with increaseSendCount and existsById on the same
        // instance.
        synchronized (this) {
            result = deleteWhere(selection, selectionArgs);
        }
        return result;
    }

    public List<SendRecord> findStaleByProtocol(String protocol) {
        String selection = " send_protocol_type=? and send_timestamp<?";
        long now = System.currentTimeMillis();
        // Rows of the given protocol stamped more than 20,000 ms ago, newest _id first.
        String[] selectionArgs = {"" + protocol, "" + (now - 20000)};
        String orderBy = "_id desc";
        return findList(selection, selectionArgs, orderBy);
    }

    public SendRecord findByExt1(String ext1) {
        String selection = "send_ext1=?";
        String[] selectionArgs = new String[]{ext1};
        return (SendRecord) findOneWhere(selection, selectionArgs);
    }

    /**
     * Deletes the row with this _id and returns deleteWhere's result; a negative id skips the
     * delete and returns false.
     */
    public boolean existsById(long rowIdServerSide) {
        boolean result = false;
        synchronized (this) {
            if (rowIdServerSide > -1) {
                String selection = " _id=?";
                String[] selectionArgs = {"" + rowIdServerSide};
                result = deleteWhere(selection, selectionArgs);
            }
        }
        return result;
    }

    /**
     * 自增发送次数
     *
     * @param sendRecord
     *            SendRecord
     */
    public boolean increaseSendCount(SendRecord sendRecord) {
        // The increment happens in SQL, so the passed SendRecord keeps its old send count; the _id
        // from getSendId is joined into the statement text.
        final String sql = "update sendmessage_failretry " + "set send_count=send_count+1 "
                + "where _id=" + sendRecord.getSendId();
        boolean result;
        synchronized (this) {
            result = execSql(sql);
        }
        return result;
    }

    public SendRecord readMessage(Cursor cursor) {
        SendRecord sendRecord = new SendRecord();
        sendRecord.setSendId(cursor.getLong((cursor.getColumnIndex("_id"))));
        sendRecord.setSendSeqId(cursor.getInt(cursor.getColumnIndex("send_seq_id")));
        sendRecord.setSendProtocolType(cursor.getString(cursor.getColumnIndex("send_protocol_type")));
        sendRecord.setSendDataBody(cursor.getString(cursor.getColumnIndex("send_data_body")));
        sendRecord.setSendIsXpType(cursor.getInt(cursor.getColumnIndex("send_is_xp_type")));
        sendRecord.setSendTimestamp(cursor.getLong(cursor.getColumnIndex("send_timestamp")));
        sendRecord.setSendCount(cursor.getInt(cursor.getColumnIndex("send_count")));
        sendRecord.setSendExt1(cursor.getString(cursor.getColumnIndex("send_ext1")));
        sendRecord.setSendExt2(cursor.getString(cursor.getColumnIndex("send_ext2")));
        sendRecord.setSendExt3(cursor.getString(cursor.getColumnIndex("send_ext3")));

        return sendRecord;
    }

    /**
     * Leaves out _id, so a record never sets the row id; readMessage reads it back into sendId.
     */
    public ContentValues toContentValues(SendRecord item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("send_seq_id", item.getSendSeqId());
        contentValues.put("send_protocol_type", item.getSendProtocolType());
        contentValues.put("send_data_body", item.getSendDataBody());
        contentValues.put("send_timestamp", item.getSendTimestamp());
        contentValues.put("send_is_xp_type", item.getSendIsXpType());
        contentValues.put("send_count", item.getSendCount());
        contentValues.put("send_ext1", item.getSendExt1());
        contentValues.put("send_ext2", item.getSendExt2());
        contentValues.put("send_ext3", item.getSendExt3());
        return contentValues;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return readMessage(cursor);
    }
}
