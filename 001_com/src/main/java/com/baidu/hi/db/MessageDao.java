/*
 * Stores chat messages in the "message" table of an encrypted SQLCipher database, with one
 * instance per signed-in account obtained through getInstance. buildValues and parseEntity convert
 * between MessageChat objects and rows; the base class reaches them through toContentValues and
 * fromCursor, and several queries here also call parseEntity directly. Paging queries order and
 * bound rows by the composite key (msg_key_one, msg_sub_id, cut_count), with _id breaking ties,
 * and take a limit so each call returns one page next to an anchor. Status helpers reset or pick
 * outgoing messages by sent_status. A group of repair routines selects rows by fixed text patterns
 * and then rewrites or deletes them one at a time.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.R;
import com.baidu.hi.email.models.EmailMsgNotify;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.BoothCard;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.MessageKey;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.AgentInfoLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.models.OperationType;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.utils.VoiceBodyParser;
import com.baidu.hi.xpmsg.XpDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the table name, the projection and both row conversions to the CipherDBUtil base through
 * the overridden hooks below. It also uses the base's shared statementCache and dbUtilMap, so
 * state held there is visible to every instance.
 */
public class MessageDao extends CipherDBUtil {
    /**
     * Projection returned by getColumns; it holds every column parseEntity reads. has_pic is
     * written by buildValues and filtered on in listPicMessages, yet it is not part of this list.
     */
    private static final String[] fullColumns = { "_id", "base_msg_id", "msg_id", "msg_key_one", "msg_key_two",
            "msg_sub_id", "msg_body", "thumbnail_url", "in_out", "read_or_not", "sent_status", "opposite_uid",
            "msg_ctime", "msg_type", "system_msg_type", "display_name", "head_url", "opposite_owner", "display_msg",
            "display_msg_type", "display_time", "agree", "isgray", "account", "display_img_type", "is_parse",
            "share_object", "s_msg_id_2", "cut_count", "xlarge_url", "xlarge_size", "raw_msg", "cfn_string", "flag",
            "receipt_unread_count", "follow_users" };
    /**
     * Holds every column fromCursor2 reads, plus share_object. It leaves out msg_sub_id,
     * s_msg_id_2, cut_count and the other extended columns that parseEntity needs, so a cursor
     * built from it suits fromCursor2 but not parseEntity.
     */
    public static final String[] publicColumns = { "_id", "base_msg_id", "msg_id", "msg_key_one", "msg_key_two",
            "msg_body", "thumbnail_url", "in_out", "read_or_not", "sent_status", "opposite_uid", "msg_ctime",
            "msg_type", "system_msg_type", "display_name", "head_url", "opposite_owner", "display_msg",
            "display_msg_type", "display_time", "agree", "isgray", "account", "display_img_type", "is_parse",
            "share_object", "follow_users" };
    /**
     * Exactly the columns listBriefByOpposite reads back by name. Adding a read there means adding
     * the column here too.
     */
    private static final String[] briefColumns = { "msg_type", "base_msg_id", "msg_id", "opposite_uid", "msg_ctime",
            "in_out", "msg_sub_id", "cut_count" };

    /**
     * Private, so instances come only from getInstance, which keys them by account.
     */
    private MessageDao(String ownerAccount) {
        super(ownerAccount);
    }

    /**
     * Builds a minimal MessageChat holding only the identity fields of a ChatMessage2: the
     * thumbnail URL becomes the local path, and the opposite uid, base id, server id and sub id
     * are copied. Every other field keeps the MessageChat defaults.
     */
    public static MessageChat buildMessage(ChatMessage2 chatMsg) {
        MessageChat retval;
        retval = new MessageChat();
        retval.setLocalPath(chatMsg.getThumbnailUrl());
        retval.setOppositeUid(chatMsg.getOppositeUid());
        retval.setBaseMessageId(chatMsg.getBaseMsgId());
        retval.setMessageId(chatMsg.getServerMsgId());
        retval.setSubId(chatMsg.getMsgSubId());
        return retval;
    }

    @Override
    protected String[] getColumns() {
        return fullColumns;
    }

    @Override
    protected String getTableName() {
        return "message";
    }

    /**
     * Routes base-class writes to buildValues, the full-column writer, not to the static
     * toContentValues(MessageChat) overload, which writes fewer columns.
     */
    @Override
    public ContentValues toContentValues(Object entity) {
        return buildValues((MessageChat) entity);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return parseEntity(cursor);
    }

    /**
     * Each position i pairs keyList[i] with oppoIdList[i]. keyList is passed first because
     * msg_key_one is the first placeholder in the clause.
     */
    public boolean deleteByKeys(List<Long> keyList, List<Long> oppoIdList) {
        String whereClause = "msg_key_one=? and opposite_uid=?";
        return deleteByIdPairs(whereClause, keyList, oppoIdList);
    }

    /**
     * Deletes, for each pair, a peer's rows whose key is at or below the given key. The clause
     * names opposite_uid first, so the two lists are passed in the opposite order from
     * deleteByKeys.
     */
    public boolean deleteBeforeKeys(List<Long> keyList, List<Long> oppoIdList) {
        String whereClause = "opposite_uid=? and msg_key_one<=? ";
        return deleteByIdPairs(whereClause, oppoIdList, keyList);
    }

    /**
     * Deletes only this peer's rows with msg_type 7. It posts UI event 27 when deleteWhere reports
     * success and event 28 otherwise, so listeners hear about failures as well.
     */
    public boolean deleteMessagesOf(long currentOppositeUid) {
        String whereClause = "opposite_uid=? and msg_type=? ";
        String[] whereArgs = new String[2];
        whereArgs[0] = String.valueOf(currentOppositeUid);
        whereArgs[1] = "7";
        boolean retval = deleteWhere(whereClause, whereArgs);
        if (retval) {
            // UI通知
            UIEvent.getInstance().post(27);
        } else {
            // UI通知
            UIEvent.getInstance().post(28);
        }

        return retval;
    }

    /**
     * Matches a single row by primary key; the values may hold any subset of columns.
     */
    public boolean updateById(long id, ContentValues values) {
        String whereClause = "_id=? ";
        String whereArg = String.valueOf(id);
        return updateWhere(values, whereClause, new String[] { whereArg });
    }

    /**
     * Rewrites the whole row of the given id from the message.
     */
    public boolean updateMessage(MessageChat message, long id) {
        return updateById(id, buildValues(message));
    }

    /**
     * The column name goes straight in as a ContentValues key and the value is stored as a string,
     * whatever the column's usual type.
     */
    public boolean updateColumn(long id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return updateWhere(values, "_id=? ", new String[] { String.valueOf(id) });
    }

    /**
     * Maps the passed status to a stored one. For example, status 5 stores sent_status 6, while 4
     * or any other value stores 0.
     */
    public boolean updateFailedStatus(long id, int status) {
        ContentValues values = new ContentValues();
        if (status == 5) {
            values.put("sent_status", 6);
        } else {
            values.put("sent_status", 0);
        }
        return updateByKey(values, "_id", "" + id);
    }

    /**
     * Rewrites only display_msg and display_msg_type, leaving msg_body as it is. Every row that
     * shares this key and peer is updated, not just one.
     */
    public boolean updateRecalledMsg(long msgKey, String displayMsg, int displayMsgType, long oppositeId) {
        ContentValues values = new ContentValues();
        values.put("display_msg", displayMsg);
        values.put("display_msg_type", displayMsgType);
        LogUtil.i("MessageDBUtil", "updateRecalledMsg::");
        return updateWhere(values, "msg_key_one=? and opposite_uid=?",
                new String[] { String.valueOf(msgKey), String.valueOf(oppositeId) });
    }

    /**
     * Wraps getLatestSendMessage in a list. The list is empty when type is not 1, 4 or 7, when no
     * row matches, or when the query fails.
     */
    public List<MessageChat> getLatestAsList(long opposite, int type) {
        List<MessageChat> retval = new ArrayList<>();

        final MessageChat latestSendMessage = getLatestSendMessage(opposite, type);
        if (latestSendMessage != null) {
            retval.add(latestSendMessage);
        }

        return retval;
    }

    /**
     * has_pic is set by buildValues from isImageShareKind, so only rows written through that
     * method can match. Rows with sent_status 7 are skipped, and results come in ascending
     * composite-key order.
     */
    public List<MessageChat> listPicMessages(long oppositeId, int type) {
        Cursor cursor = queryRaw(
                "select * from message where opposite_uid= ? and msg_type=? and sent_status<> 7 and has_pic=1 order by msg_key_one,msg_sub_id,cut_count",
                new String[] { "" + oppositeId, "" + type });
        // The finally block closes the cursor even if mapping throws, after cursorToList has read
        // it.
        try {
            return cursorToList(cursor);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Null or empty input returns true without opening the database. All rows update inside one
     * transaction, so a Throwable partway through leaves setTransactionSuccessful uncalled; ending
     * the transaction then rolls back every update in the batch, and the method returns false.
     */
    public boolean updateBatchKeys(List<MessageChat> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            for (MessageChat chatMessage : msgList) {
                if (chatMessage != null) {
                    // The WHERE clause locates a row by ten identity columns, while the SET clause
                    // rewrites its key, secondary id and display type. msg_ctime is bound from
                    // getFollowUidText, the same getter buildValues stores in that column, so
                    // matching depends on that pairing.
                    String sql = "UPDATE message SET msg_key_one=?, s_msg_id_2=?, display_msg_type=? WHERE base_msg_id=? AND msg_id=? AND opposite_uid=? AND msg_ctime=? AND msg_sub_id=? AND in_out=? AND cut_count=?";
                    // Compiled statements are cached by SQL text in the shared statementCache and
                    // reused on later calls. clearBindings drops the previous row's values before
                    // the new ones are bound.
                    SQLiteStatement sqLiteStatement = statementCache.get(sql);
                    if (sqLiteStatement == null) {
                        sqLiteStatement = db.compileStatement(sql);
                        statementCache.put(sql, sqLiteStatement);
                    }
                    sqLiteStatement.clearBindings();
                    sqLiteStatement.bindLong(1, chatMessage.getBaseMessageKey());
                    sqLiteStatement.bindLong(2, chatMessage.getsMsgId2());
                    sqLiteStatement.bindLong(3, chatMessage.getMessageKind());
                    sqLiteStatement.bindLong(4, chatMessage.getBaseMessageId());
                    sqLiteStatement.bindLong(5, chatMessage.getMessageId());
                    sqLiteStatement.bindLong(6, chatMessage.getOppositeUid());
                    sqLiteStatement.bindString(7, chatMessage.getFollowUidText());
                    sqLiteStatement.bindLong(8, chatMessage.getSubId());
                    sqLiteStatement.bindLong(9, chatMessage.isInOut() ? 1 : 0);
                    sqLiteStatement.bindLong(10, chatMessage.getCutCount());
                    sqLiteStatement.executeUpdateDelete();
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable ex) {
            LogUtil.e("MessageDBUtil", ex.getMessage());
            return false;
        } finally {
            // The inTransaction check skips endTransaction when getWritableDb or beginTransaction
            // failed before a transaction began. The catch block's return false still runs this
            // finally block first.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

        return true;
    }

    /**
     * Reads the four key columns of one row, chosen by _id, into a MessageKey. The getters use
     * indexes 0 to 3 in the order of the columns array. The result is null when the cursor is null
     * or no row matches.
     */
    public MessageKey getMessageKeys(long id) {
        MessageKey keys = null;

        String whereClause = "_id=?";
        String whereArg = Long.toString(id);
        String limitStr = Integer.toString(1);
        String[] columns = { "msg_key_one", "s_msg_id_2", "msg_sub_id", "cut_count" };
        Cursor c = queryOrderAndLimit(columns, whereClause, new String[] { whereArg }, null, limitStr);
        if (c != null) {
            if (c.moveToFirst()) {
                int index = 0;
                keys = new MessageKey();
                keys.basementId = c.getLong(index++);
                keys.msgId2 = c.getLong(index++);
                keys.subId = c.getInt(index++);
                keys.cutCount = c.getInt(index++);
            }
            c.close();
        }
        return keys;
    }

    /**
     * Lists (msg_key_one, s_msg_id_2) pairs for one peer's messages whose system_msg_type is 0, 7
     * or 8, positioned against the composite key (msg_key_one, msg_sub_id, cut_count). When incl
     * is true it keeps rows strictly below (keyOne, subId, cutCount); otherwise it keeps rows strictly
     * above. Example with keyOne=100, subId=2, cutCount=5 and incl true: it matches key<100, key=100
     * with sub_id<2, or key=100 with sub_id=2 and cut_count<5. At most limit rows are returned.
     */
    private List<MessageKey> queryKeyPairs(final long oppoId, final boolean incl, final long keyOne, final int subId,
            final int cutCount, final int limit) {
        String whereClause = "opposite_uid=? and (system_msg_type=0 or system_msg_type=7 or system_msg_type=8) "
                + "and ((msg_key_one" + ((incl) ? "<?" : ">?")
                + ") " + "or (" + "msg_key_one"
                + "=? and " + "msg_sub_id" + ((incl) ? "<?) " : ">?) ") + "or ("
                + "msg_key_one" + " =? and " + "msg_sub_id" + "=? and " + "cut_count"
                + ((incl) ? "<?" : ">?") + "))";
        // These copies follow the placeholder order of whereClause: uid, key, key, sub_id, key,
        // sub_id, cut_count. keyOne fills every msg_key_one slot, subId every msg_sub_id slot, and
        // cutCount the cut_count slot.
        final long oppoIdStr = oppoId;
        final long key1Str = keyOne;
        final long key2Str = keyOne;
        final long key3Str = subId;
        final long key4Str = keyOne;
        final long key5Str = subId;
        final long subIdStr = cutCount;
        // With incl true, sorting descending makes the limit keep the rows nearest below the
        // anchor. With incl false, sorting ascending keeps the rows nearest above it. _id comes
        // last to break ties between equal composite keys.
        String orderBy = "msg_key_one" + ((incl) ? " desc, " : " asc, ") + "msg_sub_id"
                + ((incl) ? " desc, " : " asc, ") + "cut_count" + ((incl) ? " desc, " : " asc, ")
                + "_id"
                + ((incl) ? " desc" : " asc");
        String limitStr = Integer.toString(limit);
        String[] columns = { "msg_key_one", "s_msg_id_2" };
        Cursor c = queryOrderAndLimit(
                columns,
                whereClause,
                new String[] { String.valueOf(oppoIdStr), String.valueOf(key1Str), String.valueOf(key2Str),
                        String.valueOf(key3Str), String.valueOf(key4Str), String.valueOf(key5Str),
                        String.valueOf(subIdStr) }, orderBy, limitStr);
        if (c != null) {
            List<MessageKey> retList = new ArrayList<MessageKey>();
            // The incl branch reads the descending cursor front to back, and the other branch
            // reads the ascending cursor back to front, so both lists come out highest key first.
            // For example, rows above the anchor with keys 101, 102 and 103 are fetched ascending
            // and returned as 103, 102, 101.
            if (incl) {
                if (c.moveToFirst()) {
                    do {
                        MessageKey one = new MessageKey();
                        int i = 0;
                        one.basementId = c.getLong(i++);
                        one.msgId2 = c.getLong(i++);
                        retList.add(one);
                    } while (c.moveToNext());
                }
            } else {
                if (c.moveToLast()) {
                    do {
                        MessageKey one = new MessageKey();
                        int i = 0;
                        one.basementId = c.getLong(i++);
                        one.msgId2 = c.getLong(i++);
                        retList.add(one);
                    } while (c.moveToPrevious());
                }
            }
            c.close();
            return retList;
        } else {
            // The list from Collections.emptyList is immutable, unlike the ArrayList returned on
            // success, so callers must not add to the result.
            return Collections.emptyList();
        }
    }

    /**
     * Passes incl true, so it returns up to limit key pairs just below the anchor (keyOne, subId,
     * cutCount).
     */
    public List<MessageKey> queryKeyPairsAfter(long currentOppositeUid, long keyOne, int subId, int cutCount, int limit) {
        return queryKeyPairs(currentOppositeUid, true, keyOne, subId, cutCount, limit);
    }

    /**
     * Passes incl false, so it returns up to limit key pairs just above the anchor, still listed
     * highest key first.
     */
    public List<MessageKey> queryKeyPairsBefore(long currentOppositeUid, long keyOne, int subId, int cutCount, int limit) {
        return queryKeyPairs(currentOppositeUid, false, keyOne, subId, cutCount, limit);
    }

    /**
     * Returns the largest msg_key_one among rows with msg_type 7, or 0 when the query throws. An
     * aggregate query yields one row even when nothing matches, so the count check only guards
     * against a null cursor.
     */
    public long getMaxCardKey() {
        Cursor cursor;
        try {
            SQLiteDatabase db = getWritableDb();
            cursor = db.rawQuery("select max(msg_key_one) as mid from message where msg_type=7 ", null);
        } catch (Exception e) {
            LogUtil.e("MessageDBUtil", "findMessageByIds-rawQuery");
            return 0;
        }
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        } finally {
            closeCursor(cursor);
        }

        return 0;
    }

    /**
     * Looks up one message by its eight identity columns. time is compared as text against
     * msg_ctime, and dir true maps to in_out 1.
     */
    public MessageChat findMessage(long baseMsgId, long msgId, int msgSubId, long oppositeId, String time,
            boolean dir,
            int cutCount,
            int msgType) {
        String where = " base_msg_id=? and msg_id=? and msg_type=? and msg_sub_id=? and opposite_uid=? and cut_count=? and msg_ctime=? and in_out=?";
        String[] selectionArgs = { "" + baseMsgId, "" + msgId, "" + msgType, "" + msgSubId, "" + oppositeId,
                "" + cutCount,
                time, (dir) ? "" + 1 : "" + 0 };

        return (MessageChat) findOneWhere(where, selectionArgs);
    }

    /**
     * Static mapper for cursors shaped like publicColumns. It skips msg_sub_id, s_msg_id_2,
     * cut_count and the extended columns. It builds typed payloads from msg_body by display type:
     * 7 to 9 give audio, 13 to 15 a share message, 27 to 29 share info, and 33 or 34 a task. Type
     * 52 is not handled here, unlike parseEntity.
     */
    public static MessageChat fromCursor2(Cursor c) {
        MessageChat retval = new MessageChat();
        retval.setMsgId(c.getLong(c.getColumnIndex("_id")));
        retval.setBaseMessageId(c.getLong(c.getColumnIndex("base_msg_id")));
        retval.setMessageId(c.getLong(c.getColumnIndex("msg_id")));
        retval.setMsgKeyOne(c.getLong(c.getColumnIndex("msg_key_one")));
        retval.setExtraInfo(c.getString(c.getColumnIndex("msg_key_two")));
        retval.setMsgBody(c.getString(c.getColumnIndex("msg_body")));
        retval.setLocalPath(c.getString(c.getColumnIndex("thumbnail_url")));
        retval.setInOut(c.getInt(c.getColumnIndex("in_out")) == 1);
        retval.setRead(c.getInt(c.getColumnIndex("read_or_not")) == 1);
        retval.setSentStatus(c.getInt(c.getColumnIndex("sent_status")));
        retval.setOppositeUid(c.getLong(c.getColumnIndex("opposite_uid")));
        retval.setServerTimeText(c.getString(c.getColumnIndex("msg_ctime")));
        retval.setMsgType(c.getInt(c.getColumnIndex("msg_type")));
        retval.setSourceType(c.getInt(c.getColumnIndex("system_msg_type")));
        retval.setDisplayName(c.getString(c.getColumnIndex("display_name")));
        retval.setSubject(c.getString(c.getColumnIndex("head_url")));
        retval.setGroupId(c.getLong(c.getColumnIndex("opposite_owner")));
        retval.setDisplayMsg(c.getString(c.getColumnIndex("display_msg")));
        retval.setMessageKind(c.getInt(c.getColumnIndex("display_msg_type")));
        retval.setDateTime(c.getString(c.getColumnIndex("display_time")));
        retval.setAgree(c.getInt(c.getColumnIndex("agree")));
        retval.setReceiptStatus(c.getInt(c.getColumnIndex("isgray")));
        retval.setAccount(c.getString(c.getColumnIndex("account")));
        retval.setSendTypeExt(c.getInt(c.getColumnIndex("display_img_type")));
        retval.setMediaLoadStatus(c.getInt(c.getColumnIndex("is_parse")));
        if (retval.getMessageKind() == 8 || retval.getMessageKind() == 7
                || retval.getMessageKind() == 9) {
            retval.setAudioObject(AudioObject.fromXml(retval.getMsgBody()));
        }
        if (retval.getMessageKind() == 14 || retval.getMessageKind() == 13 ||
                retval.getMessageKind() == 15) {
            retval.setShareMessage(ShareMessage.fromXml(retval.getMsgBody()));
        }

        if (retval.getMessageKind() == 28 ||
                retval.getMessageKind() == 27 ||
                retval.getMessageKind() == 29) {
            retval.setShareInfo(ShareInfo.fromShareInfoXml(retval.getMsgBody()));
        }

        if (retval.getMessageKind() == 34
                || retval.getMessageKind() == 33) {
            retval.setOaTask(OATask.parseFromXml(retval.getMsgBody()));
        }
        // Follow users are parsed only when hasFollowUsers reports some, so the parsed list stays
        // unset otherwise.
        retval.setFollowUid(c.getString(c.getColumnIndex("follow_users")));
        if (retval.hasFollowUsers()) {
            retval.parseFollowUsers();
        }
        return retval;
    }

    /**
     * Static writer for a subset of columns. It omits msg_sub_id, s_msg_id_2, cut_count, has_pic,
     * xlarge_url, xlarge_size, raw_msg, cfn_string, flag and receipt_unread_count. For display
     * types 7, 8 and 9, msg_body is the audio object serialized to XML, so getAudioObject must be
     * non-null for those types.
     */
    public static ContentValues toContentValues(MessageChat entity) {
        ContentValues retValues = new ContentValues();
        if (entity.getMessageKind() == 8) {
            retValues.put("msg_body", entity.getAudioObject().toXml());
        }
        else if (entity.getMessageKind() == 7) {
            retValues.put("msg_body", entity.getAudioObject().toXml());
        } else if (entity.getMessageKind() == 9) {
            retValues.put("msg_body", entity.getAudioObject().toXml());
        }
        else {
            retValues.put("msg_body", entity.getMsgBody());
        }

        retValues.put("base_msg_id", entity.getBaseMessageId());
        retValues.put("msg_id", entity.getMessageId());
        retValues.put("msg_key_one", entity.getBaseMessageKey());
        retValues.put("msg_key_two", entity.getExtraInfo());
        retValues.put("thumbnail_url", entity.getLocalFileName());
        retValues.put("in_out", entity.isInOut() ? 1 : 0);
        retValues.put("read_or_not", entity.isReadFlag());
        retValues.put("sent_status", entity.getSentStatus());
        retValues.put("opposite_uid", entity.getOppositeUid());
        retValues.put("msg_ctime", entity.getFollowUidText());
        retValues.put("msg_type", entity.getMsgType());
        retValues.put("system_msg_type", entity.getSourceType());
        retValues.put("display_name", entity.getDisplayName());
        retValues.put("head_url", entity.getSubject());
        retValues.put("opposite_owner", entity.getGroupId());
        retValues.put("display_msg", entity.getDisplayMsg());
        retValues.put("display_msg_type", entity.getMessageKind());
        retValues.put("display_time", entity.getDateTime());
        retValues.put("agree", entity.getAgree());
        retValues.put("isgray", entity.getReceiptStatus());
        retValues.put("account", entity.getAccount());
        retValues.put("display_img_type", entity.getSendTypeExt());
        retValues.put("is_parse", entity.getMediaLoadStatus());
        retValues.put("follow_users", entity.getFollowUid());
        return retValues;
    }

    /**
     * Full-column writer used by toContentValues(Object) and updateMessage. As in the static
     * overload, types 7 to 9 need a non-null audio object for msg_body.
     */
    public ContentValues buildValues(MessageChat message) {
        ContentValues retValues = new ContentValues();
        if (message.getMessageKind() == 8) {
            retValues.put("msg_body", message.getAudioObject().toXml());
        }
        else if (message.getMessageKind() == 7) {
            retValues.put("msg_body", message.getAudioObject().toXml());
        } else if (message.getMessageKind() == 9) {
            retValues.put("msg_body", message.getAudioObject().toXml());
        }
        else {
            retValues.put("msg_body", message.getMsgBody());
        }

        // Each column below is read back by parseEntity, sometimes through a differently named
        // accessor. getBaseMessageKey fills msg_key_one, which is read by setMsgKeyOne. getsMsgId2
        // fills s_msg_id_2, read by setSecondaryMsgId. getFollowUidText fills msg_ctime, read by
        // setServerTimeText.
        retValues.put("base_msg_id", message.getBaseMessageId());
        retValues.put("msg_id", message.getMessageId());
        retValues.put("msg_key_one", message.getBaseMessageKey());
        retValues.put("msg_key_two", message.getExtraInfo());
        retValues.put("msg_sub_id", message.getSubId());
        retValues.put("thumbnail_url", message.getLocalFileName());
        retValues.put("in_out", message.isInOut() ? 1 : 0);
        retValues.put("read_or_not", message.isReadFlag());
        retValues.put("sent_status", message.getSentStatus());
        retValues.put("opposite_uid", message.getOppositeUid());
        retValues.put("msg_ctime", message.getFollowUidText());
        retValues.put("msg_type", message.getMsgType());
        retValues.put("system_msg_type", message.getSourceType());
        retValues.put("display_name", message.getDisplayName());
        retValues.put("head_url", message.getSubject());
        retValues.put("opposite_owner", message.getGroupId());
        retValues.put("display_msg", message.getDisplayMsg());
        retValues.put("display_msg_type", message.getMessageKind());
        retValues.put("display_time", message.getDateTime());
        retValues.put("agree", message.getAgree());
        retValues.put("isgray", message.getReceiptStatus());
        retValues.put("account", message.getAccount());
        retValues.put("display_img_type", message.getSendTypeExt());
        retValues.put("is_parse", message.getMediaLoadStatus());
        retValues.put("s_msg_id_2", message.getsMsgId2());
        retValues.put("cut_count", message.getCutCount());
        // Derived flag that listPicMessages filters on; it is set to 1 only when isImageShareKind
        // is true.
        retValues.put("has_pic", message.isImageShareKind() ? 1 : 0);
        retValues.put("xlarge_url", message.getRemoteUrl());
        retValues.put("xlarge_size", message.getSequence());
        retValues.put("raw_msg", message.getRawMsg());
        retValues.put("cfn_string", message.getExtraData());
        // messageFlag and replyId are public fields, stored in flag and receipt_unread_count and
        // restored by parseEntity.
        retValues.put("flag", message.messageFlag);
        retValues.put("receipt_unread_count", message.replyId);
        retValues.put("follow_users", message.getFollowUid());
        return retValues;
    }

    /**
     * Counts rows whose opposite_owner equals owner_uid and whose msg_key_one equals owner_key.
     * The array lists owner_uid first to match the placeholder order. A null cursor gives 0.
     */
    public int countByOwnerKey(long owner_key, long owner_uid) {
        String where = "opposite_owner" + "=? and " + "msg_key_one" + "=?";
        String[] select = { owner_uid + "", owner_key + "" };
        Cursor c = queryColumns(new String[] { "_id" }, where, select);
        int retval = 0;
        if (c != null) {
            retval = c.getCount();
        }
        closeCursor(c);
        return retval;
    }

    /**
     * Limits the query to one _id row because only existence matters. A null cursor counts as
     * absent.
     */
    public boolean existsSystemMsg(long currentOppositeUid, long lastestMsgKey, int msgType) {
        String where = "opposite_uid" + "=? and " + "msg_key_one" + "=? and "
                + "system_msg_type" + "=? ";
        String[] selectionArgs = { currentOppositeUid + "", lastestMsgKey + "", msgType + "" };
        String limitStr = Integer.toString(1);
        Cursor cursor = queryOrderAndLimit(new String[] { "_id" }, where, selectionArgs, null, limitStr);
        boolean retval = false;
        if (cursor != null && cursor.getCount() > 0) {
            retval = true;
        }
        closeCursor(cursor);
        return retval;
    }

    /**
     * Keeps one instance per signed-in account, cached under "<account>_MessageDBUtil" with
     * double-checked locking. With no current account, null is passed on to noOp.
     */
    public static MessageDao getInstance() {
        // With no current account the cache is never touched, and retval stays null.
        String dbOwner = AccountManager.getInstance().getCurrentUserId();
        MessageDao retval = null;
        if (dbOwner != null && !dbOwner.isEmpty()) {
            String key = dbOwner + "_" + "MessageDBUtil";
            retval = (MessageDao) dbUtilMap.get(key);
            if (retval == null) {
                synchronized (MessageDao.class) {
                    // Reading the map again inside the lock means two threads that both missed the
                    // first check cannot both build an instance for the same account.
                    retval = (MessageDao) dbUtilMap.get(key);
                    if (retval == null) {
                        retval = new MessageDao(dbOwner);
                        dbUtilMap.put(key, retval);
                    }
                }
            }
        }

        // noOp runs on both paths, including the one where retval is null.
        noOp(retval, dbOwner, "MessageDBUtil");
        return retval;
    }

    /**
     * Repairs rows whose display_msg contains either of two fixed notices about internet calling,
     * one Chinese and one English. Only msg_type 1 rows are changed. A row with an empty body, or
     * a body where VoiceBodyParser finds no call info, is deleted. Any other row has its call info
     * split on '-' and becomes source type 7.
     */
    public void fixCloudCallMessages() {
        String whereClause = "display_msg"
                + " like '%我发起了网络电话，暂时仅支持手机端，请在手机端升级最新版本%' or "
                + "display_msg"
                + " like '%Internet calling is availavble for mobile devices only, please upgrade the version%' ";
        // The match patterns are inline literals, so there are no placeholders to bind.
        String[] whereArgs = {};

        Cursor c = queryWhere(whereClause, whereArgs, null);
        List<MessageChat> list = cursorToList(c);
        closeCursor(c);
        if (list != null) {
            for (MessageChat messageChat : list) {
                if (messageChat.getMsgType() == 1) {
                    if (TextUtils.isEmpty(messageChat.getMsgBody())) {
                        deleteById(messageChat.getMsgId());
                        continue;
                    }
                    String place = VoiceBodyParser.parseCallInfo(messageChat.getMsgBody());
                    if (TextUtils.isEmpty(place)) {
                        deleteById(messageChat.getMsgId());
                        continue;
                    }
                    // For example, call info "A-B" stores "A" on an outgoing row and "B" on an
                    // incoming one. Call info "A" with no dash stores an empty string on an
                    // incoming row.
                    String[] voiceInfo = place.split("-");
                    messageChat.setSourceType(7);
                    if (messageChat.isInOut()) {
                        messageChat.setSentStatus(1);
                        messageChat.setMessageKind(39);
                        messageChat.setDisplayMsg(voiceInfo[0]);
                        messageChat.setMsgBody(voiceInfo[0]);
                    } else {
                        messageChat.setMessageKind(40);
                        messageChat.setDisplayMsg((voiceInfo.length > 1) ? voiceInfo[1] : "");

                        messageChat.setMsgBody((voiceInfo.length > 1) ? voiceInfo[1] : "");
                        messageChat.setSentStatus(-1);
                    }
                    // Only these four columns are written back. The sent status set on the object
                    // above is not among them.
                    ContentValues params = new ContentValues();
                    params.put("display_msg", messageChat.getDisplayMsg());
                    params.put("msg_body", messageChat.getMsgBody());
                    params.put("display_msg_type", messageChat.getMessageKind());
                    params.put("system_msg_type", messageChat.getSourceType());
                    updateWhere(params, " _id=? ", new String[] { messageChat.getMsgId() + "" });
                }
            }
        }
    }
    
    /**
     * Deletes each row whose display_msg contains either the http or the https form of a fixed
     * upgrade address, excluding rows with msg_type 7. Rows of display type 7 have their display
     * name logged before deletion.
     */
    public void deleteVideoConflictMessages() {
        String whereClause = "(display_msg"
                + " like '%http://chat.example/upgrade?t=video%'  OR "
                + "display_msg"
                + " like '%https://chat.example/upgrade?t=video%' )";
        whereClause += " AND " + "msg_type" + " <> ? ";
        Cursor c = queryWhere(whereClause, new String[]{"7"}, null);
        List<MessageChat> list = cursorToList(c);
        closeCursor(c);
        if (list != null) {
            for (MessageChat messageChat : list) {
                if (messageChat.getMessageKind() == 7){
                    LogUtil.D("video_conflict_issue", "public account id->" + messageChat.getDisplayName());
                }
                deleteById(messageChat.getMsgId());
            }
        }
    }

    /**
     * Repairs msg_type 7 rows whose display_msg contains a fixed Chinese notice. Each non-empty
     * body is decoded with XpDecoder. If the decoded body is not a JSON object, the raw body is
     * kept and the row becomes display type 26 with the decoder's display text.
     */
    public void fixEmailMessages() {
        String whereClause = "display_msg"
                + " like '%请到邮箱客户端查看%' ";
        String[] whereArgs = {};
        Cursor c = queryWhere(whereClause, whereArgs, null);
        List<MessageChat> list = cursorToList(c);
        closeCursor(c);
        if (list != null) {
            for (MessageChat messageChat : list) {
                if (messageChat.getMsgType() == 7) {
                    if (!TextUtils.isEmpty(messageChat.getMsgBody())) {
                        XpDecoder decoder = new XpDecoder(messageChat.getMsgBody());


                        JSONObject localObject = null;
                        try {
                            localObject = new JSONObject((String) decoder.getBody());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (localObject == null) {
                            messageChat.setMsgBody(messageChat.getMsgBody());
                            messageChat.setDisplayMsg(decoder.getDisplayMsg());
                            messageChat.setMessageKind(26);
                            ContentValues params = new ContentValues();
                            params.put("display_msg", messageChat.getDisplayMsg());
                            params.put("msg_body", messageChat.getMsgBody());
                            params.put("display_msg_type", messageChat.getMessageKind());
                            updateWhere(params, " _id=?", new String[] { messageChat.getMsgId() + "" });

                        } else {
                            // When the body parses as JSON, the row is rewritten only if
                            // EmailMsgNotify.fromJson returns an object and the application
                            // context is set. Such a row becomes display type 47, shows the email
                            // subject, and stores the decoded JSON as its body. Otherwise the row
                            // is left as it was.
                            EmailMsgNotify emailMsgNotify = EmailMsgNotify.fromJson(localObject);
                            if (emailMsgNotify != null && HiApplication.context != null) {
                                messageChat.setDisplayMsg(emailMsgNotify.getSubject());

                                messageChat.setMsgBody((String) decoder.getBody());
                                messageChat.setMessageKind(47);

                                ContentValues params = new ContentValues();
                                params.put("display_msg", messageChat.getDisplayMsg());
                                params.put("msg_body", (String) decoder.getBody());
                                params.put("display_msg_type", 47);
                                updateWhere(params, " _id=?", new String[] { messageChat.getMsgId() + "" });
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Deletes each row whose display_msg contains a fixed upgrade-link fragment, regardless of
     * type or peer.
     */
    public void deleteLuckyMoneyMessages() {
        String whereClause = "display_msg"
                + " like '%chat.example/upgrade?t=luckymoney%' ";
        String[] whereArgs = {};
        Cursor c = queryWhere(whereClause, whereArgs, null);
        List<MessageChat> list = cursorToList(c);
        closeCursor(c);
        if (list != null) {
            for (MessageChat messageChat : list) {
                deleteById(messageChat.getMsgId());
            }
        }
    }

    /**
     * Same as deleteLuckyMoneyMessages but for a different link fragment; the match is on
     * display_msg.
     */
    public void deleteNameCardMessages() {
        String whereClause = "display_msg"
                + " like '%chat.example/upgrade?t=namecard%' ";
        String[] whereArgs = {};
        Cursor c = queryWhere(whereClause, whereArgs, null);
        List<MessageChat> list = cursorToList(c);
        closeCursor(c);
        if (list != null) {
            for (MessageChat messageChat : list) {
                deleteById(messageChat.getMsgId());
            }
        }
    }

    /**
     * Unlike the two deleters above, this one matches the fragment in msg_body rather than
     * display_msg.
     */
    public void deleteGroupUpgradeMessages() {
        String whereClause = "msg_body"
                + " like '%chat.example/upgrade?t=groupmsg%' ";
        String[] whereArgs = {};
        Cursor c = queryWhere(whereClause, whereArgs, null);
        List<MessageChat> list = cursorToList(c);
        closeCursor(c);
        if (list != null) {
            for (MessageChat messageChat : list) {
                deleteById(messageChat.getMsgId());
            }
        }
    }
    
    /**
     * Deletes rows whose body holds a face tag with id o2_ or o3_. In LIKE, '_' matches any single
     * character and '%' allows other attributes before id, so for example <face size="1" id="o21">
     * also matches.
     */
    public void deleteFaceUpgradeMessages() {
        String whereClause = "msg_body"
                + " LIKE '%<face %id=\"o2_\"%' OR " + "msg_body" + " LIKE '%<face %id=\"o3_\"%'";
        String[] whereArgs = {};
        Cursor c = queryWhere(whereClause, whereArgs, null);
        List<MessageChat> list = cursorToList(c);
        closeCursor(c);
        if (list != null) {
            for (MessageChat messageChat : list) {
                deleteById(messageChat.getMsgId());
            }
        }
    }

    /**
     * Repairs rows whose display_msg contains a fixed Chinese notice or equals one of six fixed
     * texts: three notices, each with and without a trailing newline. The six arguments bind the
     * six =? placeholders in order. Only rows with msg_type 7 or 1 are touched.
     */
    public void fixTodoMessages() {

        String[] whereArgs = {
                "你有一条新待办，请下载安装新版本。" + "http://chat.example/upgrade/",
                "你有一个班车提醒，请下载安装新版本。" + "http://chat.example/upgrade/",
                "你有一个待办提醒，请下载安装新版本。" + "http://chat.example/upgrade/",
                "你有一条新待办，请下载安装新版本。" + "http://chat.example/upgrade/\n",
                "你有一个班车提醒，请下载安装新版本。" + "http://chat.example/upgrade/\n",
                "你有一个待办提醒，请下载安装新版本。" + "http://chat.example/upgrade/\n" };
        String whereClause = "display_msg"
                + " like '%创建了一条新待办，请安装新版本查看。%' or "
                + "display_msg" + "=? or "
                + "display_msg" + "=? or "
                + "display_msg" + "=? or "
                + "display_msg" + "=? or "
                + "display_msg" + "=? or "
                + "display_msg" + "=? ";

        Cursor c = queryWhere(whereClause, whereArgs, null);
        List<MessageChat> list = cursorToList(c);
        closeCursor(c);
        if (list != null) {
            for (MessageChat messageChat : list) {
                if (messageChat.getMsgType() == 7) {
                    if (!TextUtils.isEmpty(messageChat.getMsgBody())) {
                        XpDecoder decoder = new XpDecoder(messageChat.getMsgBody());

                        JSONObject localObject = null;
                        try {
                            localObject = new JSONObject((String) decoder.getBody());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // If the decoded body is not JSON, the row becomes display type 26 with
                        // the decoder's display text. The agent name set on the object is not
                        // among the columns written below.
                        if (localObject == null) {
                            AgentInfo appInfo = AgentInfoLogic.getInstance().getAgentInfo(
                                    messageChat.getOppositeUid());
                            if (appInfo != null) {
                                messageChat.setDisplayName(appInfo.getName());
                            }
                            messageChat.setMsgBody(messageChat.getMsgBody());
                            messageChat.setDisplayMsg(decoder.getDisplayMsg());
                            messageChat.setMessageKind(26);
                            ContentValues params = new ContentValues();
                            params.put("display_msg",
                                    messageChat.getDisplayMsg());
                            params.put("msg_body",
                                    messageChat.getMsgBody());
                            params.put("display_msg_type",
                                    messageChat.getMessageKind());
                            updateWhere(params, " _id=?",
                                    new String[] { messageChat.getMsgId() + "" });

                        } else {
                            // A JSON body is parsed into a task. The row is rewritten only when
                            // the task is non-null and the application context is set. Its display
                            // type is stored as 35, and the decoded body replaces msg_body.
                            OATask task = OATask.fromJson(localObject);
                            if (task != null && HiApplication.context != null) {
                                String editorName = localObject.optString("editor_name");
                                int type = localObject.optInt("type");
                                // Finished, deadline and remind operations show just
                                // "[label]:title". Other operations prefix the editor's display
                                // name, for example "<editor>[label]:title".
                                if (type == OperationType.AllFINISHED.getValue() || type == OperationType.DEADLINE.getValue()
                                        || type == OperationType.REMIND.getValue()) {
                                    messageChat
                                            .setDisplayMsg("[" + OperationType.getStringValue(type) + "]:" + task.title);
                                } else {
                                    messageChat.setDisplayMsg(OATask.getDisplayName(editorName) + "[" + OperationType.getStringValue(type) + "]:" + task.title);
                                }

                                ContentValues params = new ContentValues();
                                params.put("display_msg", messageChat.getDisplayMsg());
                                params.put("msg_body", (String) decoder.getBody());
                                params.put("display_msg_type", 35);
                                updateWhere(params, " _id=?", new String[] { messageChat.getMsgId() + "" });
                            }
                        }
                    }
                } else if (messageChat.getMsgType() == 1) {
                    if (!TextUtils.isEmpty(messageChat.getMsgBody())) {
                        String msgBody = messageChat.getMsgBody();
                        OATask task = OATask.parseFromXml(msgBody);
                        if (TextUtils.isEmpty(task.title)) {
                            deleteById(messageChat.getMsgId());
                        } else {
                            // Both directions build the same display text; only the stored display
                            // type differs, 34 for outgoing and 33 for incoming.
                            if (messageChat.isInOut()) {
                                messageChat
                                        .setDisplayMsg("["
                                                + HiApplication.context
                                                        .getResources()
                                                        .getString(
                                                                R.string.conv_todo)
                                                + "]:" + task.title);
                                messageChat.setMessageKind(34);
                            } else {
                                messageChat.setDisplayMsg("["
                                        + HiApplication.context
                                                .getResources().getString(
                                                        R.string.conv_todo)
                                        + "]:" + task.title);
                                messageChat.setMessageKind(33);
                            }

                            ContentValues values = new ContentValues();
                            values.put("display_msg",
                                    messageChat.getDisplayMsg());
                            values.put("msg_body", msgBody);
                            values.put("display_msg_type", messageChat.getMessageKind());
                            updateWhere(values, " _id=? ",
                                    new String[] { messageChat.getMsgId() + "" });
                        }
                    } else {
                        deleteById(messageChat.getMsgId());
                    }
                }
            }
        }
    }

    public void refreshAll() {
        getDbHelper().refresh();
    }

    /**
     * Writes only s_msg_id_2 for the given row, and the result of updateByKey is discarded.
     */
    public void updateSecondaryId(long id, long secondaryId) {
        ContentValues values = new ContentValues();
        values.put("s_msg_id_2", secondaryId);
        updateByKey(values, "_id", id + "");
    }

    /**
     * Returns every row with this key for the peer; ownerId is matched against opposite_uid.
     */
    public List<MessageChat> listByKey(long msgKeyOne, long ownerId) {
        String selection = "msg_key_one" + "=? and " + "opposite_uid" + "=?";
        return findList(selection, new String[] {String.valueOf(msgKeyOne), String.valueOf(ownerId)}, null);
    }

    public MessageChat findByKeyAndOpposite(long msgKeyOne, long oppositeId) {
        String selection = "msg_key_one" + "=? and " + "opposite_uid" + "=?";
        return (MessageChat) findOneWhere(selection, new String[] {String.valueOf(msgKeyOne), String.valueOf(oppositeId)});
    }

    /**
     * Runs in two steps whose order matters. First, outgoing rows whose status is none of 1, 4, 5,
     * 6 or 7 are reset to 0. Then outgoing rows with status 4 or 5 are returned. Because the reset
     * leaves 4 and 5 alone, those rows survive it and are the ones listed.
     */
    public List<MessageChat> resendPending() {
        execSql("update message set sent_status=0 where sent_status<>6 and sent_status<> 5"
                + " and sent_status<>4 and sent_status<>1 and sent_status<> 7 and in_out=1");
        String sql = "select * from " + "message" + " where (" + "sent_status"
                + "=4 or " + "sent_status" + "=5)"
                + " and " + "in_out" + "=1";
        Cursor cursor = rawQuery(sql, null);
        return cursorToList(cursor);
    }

    /**
     * Types 1 and 4 share one query matching msg_type 1 or 4, whichever was passed. Type 7 matches
     * only 7, and any other type returns null without querying. Rows with sent_status 7 are
     * skipped. The top row by descending composite key, then _id, is returned, or null when there
     * is no row or the query throws.
     */
    public MessageChat getLatestSendMessage(long oppositeId, int type) {
        if (type == 1 || type == 4) {
            Cursor cursor = null;
            String msgType = "1";
            String msgCard = "4";
            String sb = Long.toString(oppositeId);
            String sql = "select * from message where opposite_uid=?"
                    + " and sent_status<>7"
                    + " and (msg_type=?  or msg_type=?) "
                    + " order by msg_key_one desc, msg_sub_id desc, cut_count desc, _id desc limit 1";
            try {
                cursor = getWritableDb().rawQuery(sql, new String[] { sb, msgType, msgCard });
                if (cursor != null && cursor.moveToFirst()) {
                    return parseEntity(cursor);
                }
                return null;
            } catch (Exception e) {
                LogUtil.e("MessageDBUtil", "getMessageSendNewest-rawQuery");
                return null;
            } finally {
                closeCursor(cursor);
            }
        } else if (type == 7) {
            Cursor cursor = null;
            String sb = Long.toString(oppositeId);
            String sql = "select * from message where opposite_uid="
                    + sb + " and sent_status<>7"
                    + " and msg_type=? " + " order by msg_key_one desc, "
                    + "msg_sub_id desc, "
                    + "cut_count desc, _id desc limit 1";
            try {
                cursor = getWritableDb().rawQuery(sql, new String[] { type + "" });
                if (cursor != null && cursor.moveToFirst()) {
                    return parseEntity(cursor);
                }
                return null;
            } catch (Exception e) {
                LogUtil.e("MessageDBUtil", "getMessageSendNewest-rawQuery");
                return null;
            } finally {
                closeCursor(cursor);
            }
        }

        return null;
    }

    /**
     * ids is spliced into IN (...) as given, so it must be a comma-separated list of ids such as
     * "3,8,12". On a query failure the cursor stays null and is passed to cursorToList as it is.
     * Results come in ascending composite-key order.
     */
    public List<MessageChat> findByIds(String ids, int limit) {
        Cursor cursor = null;
        String sql = "select * from " + "message" + " where " + "_id"
                + " in (" + ids + ")";
        sql += " order by " + "msg_key_one" + "," + "msg_sub_id" + "," + "cut_count";
        try {
            cursor = getWritableDb().rawQuery(sql, null);
        } catch (Exception e) {
            LogUtil.e("MessageDBUtil", "findMessageByIds-rawQuery");
        }
        return cursorToList(cursor);
    }

    /**
     * Counts this peer's rows of the given type whose key is strictly greater than key, by
     * selecting whole rows and reading getCount. It returns 0 when the query throws.
     */
    public int countAfter(long oppositeId, long key, int type) {
        Cursor c = null;
        int retNum = 0;

        String sql = "select * from " + "message" + " where " + "opposite_uid" + "="
                + oppositeId
                + " and " + "msg_type" + "=" + type + " and " + "msg_key_one" + ">" + key + " ";

        try {
            c = getWritableDb().rawQuery(sql, null);
            if (c != null) {
                retNum = c.getCount();
            }
        } catch (Exception e) {
            LogUtil.e("MessageDBUtil", "findMessageByIds-rawQuery");
        } finally {
            closeCursor(c);
        }

        return retNum;
    }

    /**
     * Afterwards, outgoing rows hold status 0, 1, 6 or 7. The first statement resets statuses
     * outside 1, 5, 6 and 7 to 0, including 4, which resendPending keeps. The second moves 5 to 6.
     * For example, an outgoing row at 4 ends at 0 and one at 5 ends at 6.
     */
    public void resetSendingStatus() {
        execSql("update message set sent_status=0 where sent_status<>6 and sent_status<> 5"
                + " and sent_status<>1 and sent_status<> 7 and in_out=1");

        execSql("update message set sent_status=6 where sent_status=5"
                + " and in_out=1");
    }

    /**
     * Passes incl true: keys in [minKey, maxKey), highest first.
     */
    public List<MessageChat> queryAfterByKey(long currentOppositeUid, long minKey, long maxKey, int limit) {
        return queryByKeyRange(currentOppositeUid, true, minKey, maxKey, limit);
    }

    /**
     * Passes incl false: keys in (minKey, maxKey], lowest first.
     */
    public List<MessageChat> queryBeforeByKey(long currentOppositeUid, long minKey, long maxKey, int limit) {
        return queryByKeyRange(currentOppositeUid, false, minKey, maxKey, limit);
    }

    /**
     * 范围查询, incl 为 true 时左闭右开, 否则左开右闭
     */
    private List<MessageChat> queryByKeyRange(long currentOppositeUid, final boolean incl, final long minKey,
                                              final long maxKey,
                                              int limit) {
        // Limits results to this peer, msg_type 7, and any display type except 74. For example,
        // with minKey 10 and maxKey 20, incl true matches keys 10 to 19 listed from the top, while
        // incl false matches 11 to 20 listed from the bottom; limit then cuts the page.
        String whereClause;
        whereClause = "opposite_uid"
                + "=? and "
                + "display_msg_type"
                + "!="
                + 74
                + " and "
                + "msg_type"
                + "="
                + 7
                + " and "
                + "msg_key_one"
                + ((incl) ? ">=? and " : ">? and ")
                + "msg_key_one"
                + ((incl) ? "<?" : "<=?");
        String oppoIdStr = Long.toString(currentOppositeUid);
        String minKeyStr = Long.toString(minKey);
        String maxKeyStr = Long.toString(maxKey);
        final String orderBy = "msg_key_one" + ((incl) ? " desc, " : " asc, ") + "msg_sub_id"
                + ((incl) ? " desc, " : " asc, ") + "cut_count" + ((incl) ? " desc, " : " asc, ")
                + "_id"
                + ((incl) ? " desc" : " asc");
        String limitStr = Integer.toString(limit);

        return findListOrdered(whereClause, new String[] { oppoIdStr, minKeyStr, maxKeyStr },
                orderBy, limitStr);
    }

    /**
     * Builds lightweight entities holding only briefColumns, for this peer's rows of msg_type 1, 4
     * or 7, in no stated order. The result is a mutable list, or an immutable empty list when the
     * cursor is null.
     */
    public List<MessageChat> listBriefByOpposite(long oppositeId) {
        Cursor cursor = queryColumns(briefColumns,
                "opposite_uid" + "=? and (" + "msg_type" + "=? or " + "msg_type"
                        + "=? or " + "msg_type" + "=?)",
                new String[] { oppositeId + "", "1", "4", "7" });

        List<MessageChat> retlist;
        if (cursor != null) {
            retlist = new ArrayList<MessageChat>();
            while (cursor.moveToNext()) {
                MessageChat chatMessage = new MessageChat();
                chatMessage.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                chatMessage.setBaseMessageId(cursor.getLong(cursor.getColumnIndex("base_msg_id")));
                chatMessage.setMessageId(cursor.getLong(cursor.getColumnIndex("msg_id")));
                chatMessage.setOppositeUid(cursor.getLong(cursor.getColumnIndex("opposite_uid")));
                chatMessage.setServerTimeText(cursor.getString(cursor.getColumnIndex("msg_ctime")));
                chatMessage.setInOut(cursor.getLong(cursor.getColumnIndex("in_out")) == 1);
                chatMessage.setSubId(cursor.getInt(cursor.getColumnIndex("msg_sub_id")));
                chatMessage.setCutCount(cursor.getInt(cursor.getColumnIndex("cut_count")));
                retlist.add(chatMessage);
            }
            cursor.close();
        } else {
            retlist = Collections.emptyList();
        }

        return retlist;
    }

    /**
     * Keeps the count rows with the highest msg_key_one across the whole table, all peers
     * together, and deletes the rest. The inner select orders by key descending and uses LIMIT
     * total OFFSET count to pick every row after the first count. For example, with 120 rows and
     * count 100, the 20 lowest keys are removed. When the total is at most count, the outer
     * condition fails and nothing is deleted.
     */
    public void trimOldMessages(int count) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ");
        sb.append(getTableName());
        sb.append(" where (select count(").append("_id").append(") from ");
        sb.append(getTableName());
        sb.append(")");
        sb.append("> ").append(count);
        sb.append(" and ").append("_id").append(" in ");
        sb.append("(select ").append("_id").append(" from ");
        sb.append(getTableName()).append(" order by ").append("msg_key_one").append(" desc limit (select count(")
                .append("_id").append(") from ");
        sb.append(getTableName());
        sb.append(")").append(" offset ").append(count);
        sb.append(")");

        execSql(sb.toString());
    }

    /**
     * Passes zeros for maxSubId and maxCut, which the incl false branch never binds, since its
     * upper bound is maxKey alone.
     */
    public List<MessageChat> queryBeforeWithCut(long oppositeId, long minKey, int minSubId,
            int minCut, long maxKey, int limit) {
        return queryRangeWithCut(oppositeId, false, minKey, minSubId, minCut, maxKey, 0, 0, limit);
    }

    /**
     * Passes zeros for minSubId and minCut, which the incl true branch never binds, since its
     * lower bound is minKey alone.
     */
    public List<MessageChat> queryAfterWithCut(long oppositeId, long minKey, long maxKey, int maxSubId,
            int maxCut, int limit) {
        return queryRangeWithCut(oppositeId, true, minKey, 0, 0, maxKey, maxSubId, maxCut, limit);
    }

    /**
     * 范围查询, incl 为 true 时左闭右开, 否则左开右闭
     */
    private List<MessageChat> queryRangeWithCut(
            long oppositeId,
            final boolean incl,
            final long minKey,
            final int minSubId,
            final int minCut,
            final long maxKey,
            final int maxSubId,
            final int maxCut,
            int limit) {
        // Only msg_type 1 or 4 rows match. With incl true, the lower bound is key >= minKey and
        // the upper bound is the composite (maxKey, maxSubId, maxCut), exclusive. With incl false,
        // the lower bound is the composite (minKey, minSubId, minCut), exclusive, and the upper
        // bound is key <= maxKey.
        StringBuilder sb;
        sb = new StringBuilder();
        sb.append("opposite_uid");
        sb.append("=? and (");
        sb.append("msg_type");
        sb.append("=");
        sb.append(1);
        sb.append(" or ");
        sb.append("msg_type");
        sb.append("=");
        sb.append(4);
        sb.append(") and (");
        sb.append("msg_key_one");
        if (incl) {
            sb.append(">=?");
        } else {
            sb.append(">?");
            sb.append(" or (");
            sb.append("msg_key_one");
            sb.append("=? and ");
            sb.append("msg_sub_id");
            sb.append(">?) or (");
            sb.append("msg_key_one");
            sb.append("=? and ");
            sb.append("msg_sub_id");
            sb.append("=? and ");
            sb.append("cut_count");
            sb.append(">?)");
        }
        sb.append(") and (");
        sb.append("msg_key_one");
        if (incl) {
            sb.append("<?");
            sb.append(" or (");
            sb.append("msg_key_one");
            sb.append("=? and ");
            sb.append("msg_sub_id");
            sb.append("<?) or (");
            sb.append("msg_key_one");
            sb.append("=? and ");
            sb.append("msg_sub_id");
            sb.append("=? and ");
            sb.append("cut_count");
            sb.append("<?)");
        } else {
            sb.append("<=?");
        }
        sb.append(")");

        final String whereClause = sb.toString();
        final String[] whereArgs;
        // Argument order must follow the placeholders of the clause built above. For example, with
        // incl false, minKey 50, minSubId 1, minCut 0 and maxKey 60, the query matches (50,1,1),
        // any row (50,2,x), and any row with key 51 to 60, but not (50,1,0).
        if (incl) {
            whereArgs = new String[] {
                    Long.toString(oppositeId),
                    Long.toString(minKey),
                    Long.toString(maxKey),
                    Long.toString(maxKey),
                    Long.toString(maxSubId),
                    Long.toString(maxKey),
                    Long.toString(maxSubId),
                    Long.toString(maxCut) };
        } else {
            whereArgs = new String[] {
                    Long.toString(oppositeId),
                    Long.toString(minKey),
                    Long.toString(minKey),
                    Long.toString(minSubId),
                    Long.toString(minKey),
                    Long.toString(minSubId),
                    Long.toString(minCut),
                    Long.toString(maxKey) };

        }

        // Sorts the same way as queryByKeyRange: descending for incl true, ascending otherwise,
        // with _id breaking ties.
        String orderBy = "msg_key_one" + ((incl) ? " desc, " : " asc, ") + "msg_sub_id"
                + ((incl) ? " desc, " : " asc, ") + "cut_count" + ((incl) ? " desc, " : " asc, ")
                + "_id" + ((incl) ? " desc" : " asc");

        String limitStr = Integer.toString(limit);

        return findListOrdered(whereClause, whereArgs, orderBy, limitStr);
    }

    /**
     * Considers only outgoing rows (in_out 1) of this peer and type. It parses the top row by
     * descending composite key and returns its getBaseMessageKey, or 0 when there is no row or the
     * query fails.
     */
    public long getNewestMsgKey(long oppositeIdll, int type) {
        String where = "opposite_uid" + "=" + oppositeIdll + " and " + "msg_type"
                + "=" + type + " and " + "in_out" + "=1";
        Cursor cursor = null;
        long retval = 0;
        String sql = "select * from " + "message" + " where " + where + " order by "
                + "msg_key_one" + " desc, "
                + "msg_sub_id" + " desc, " + "cut_count" + " desc, "
                + "_id"
                + " desc limit 1";

        try {
            cursor = getWritableDb().rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    MessageChat messageChat = parseEntity(cursor);
                    retval = messageChat.getBaseMessageKey();
                }
            }
        } catch (Exception e) {
            LogUtil.e("MessageDBUtil", "findMessageByIds-rawQuery");
        } finally {
            closeCursor(cursor);
        }

        return retval;
    }

    /**
     * Maps the row the cursor currently points at; the getCount check only rejects empty cursors,
     * so callers must position the cursor first. It returns null for a null or empty cursor.
     */
    protected MessageChat parseEntity(Cursor c) {
        if (c != null && c.getCount() > 0) {
            MessageChat retval = new MessageChat();
            retval.setMsgId(c.getLong(c.getColumnIndex("_id")));
            retval.setBaseMessageId(c.getLong(c.getColumnIndex("base_msg_id")));
            retval.setMessageId(c.getLong(c.getColumnIndex("msg_id")));
            retval.setMsgKeyOne(c.getLong(c.getColumnIndex("msg_key_one")));
            retval.setExtraInfo(c.getString(c.getColumnIndex("msg_key_two")));
            retval.setSubId(c.getInt(c.getColumnIndex("msg_sub_id")));
            retval.setMsgBody(c.getString(c.getColumnIndex("msg_body")));
            retval.setLocalPath(c.getString(c.getColumnIndex("thumbnail_url")));
            retval.setInOut(c.getInt(c.getColumnIndex("in_out")) == 1);
            retval.setRead(c.getInt(c.getColumnIndex("read_or_not")) == 1);
            retval.setSentStatus(c.getInt(c.getColumnIndex("sent_status")));
            retval.setOppositeUid(c.getLong(c.getColumnIndex("opposite_uid")));
            retval.setServerTimeText(c.getString(c.getColumnIndex("msg_ctime")));
            retval.setMsgType(c.getInt(c.getColumnIndex("msg_type")));
            retval.setSourceType(c.getInt(c.getColumnIndex("system_msg_type")));
            retval.setDisplayName(c.getString(c.getColumnIndex("display_name")));
            retval.setSubject(c.getString(c.getColumnIndex("head_url")));
            retval.setGroupId(c.getLong(c.getColumnIndex("opposite_owner")));
            retval.setDisplayMsg(c.getString(c.getColumnIndex("display_msg")));
            retval.setMessageKind(c.getInt(c.getColumnIndex("display_msg_type")));
            retval.setDateTime(c.getString(c.getColumnIndex("display_time")));
            retval.setAgree(c.getInt(c.getColumnIndex("agree")));
            retval.setReceiptStatus(c.getInt(c.getColumnIndex("isgray")));
            retval.setAccount(c.getString(c.getColumnIndex("account")));
            retval.setSendTypeExt(c.getInt(c.getColumnIndex("display_img_type")));
            retval.setMediaLoadStatus(c.getInt(c.getColumnIndex("is_parse")));
            retval.setSecondaryMsgId(c.getLong(c.getColumnIndex("s_msg_id_2")));
            retval.setCutCount(c.getInt(c.getColumnIndex("cut_count")));
            retval.setRemoteUrl(c.getString(c.getColumnIndex("xlarge_url")));
            retval.setSequence(c.getLong(c.getColumnIndex("xlarge_size")));
            retval.setRawMsg(c.getString(c.getColumnIndex("raw_msg")));
            retval.setExtraData(c.getString(c.getColumnIndex("cfn_string")));
            retval.messageFlag = c.getLong(c.getColumnIndex("flag"));
            retval.replyId = c.getInt(c.getColumnIndex("receipt_unread_count"));

            // Builds typed payloads from msg_body by display type: 7 to 9 give audio, 13 to 15 a
            // share message, 27 to 29 share info, 33 or 34 a task, and 52 a BoothCard stored as
            // the file transfer.
            if (retval.getMessageKind() == 8) {
                retval.setAudioObject(AudioObject.fromXml(retval.getMsgBody()));
            } else if (retval.getMessageKind() == 7) {
                retval.setAudioObject(AudioObject.fromXml(retval.getMsgBody()));
            } else if (retval.getMessageKind() == 9) {
                retval.setAudioObject(AudioObject.fromXml(retval.getMsgBody()));
            }

            if (retval.getMessageKind() == 14 || retval.getMessageKind() == 13 ||
                    retval.getMessageKind() == 15) {
                retval.setShareMessage(ShareMessage.fromXml(retval.getMsgBody()));
            }

            if (retval.getMessageKind() == 28 ||
                    retval.getMessageKind() == 27 ||
                    retval.getMessageKind() == 29) {
                retval.setShareInfo(ShareInfo.fromShareInfoXml(retval.getMsgBody()));
            }

            if (retval.getMessageKind() == 34
                    || retval.getMessageKind() == 33) {
                retval.setOaTask(OATask.parseFromXml(retval.getMsgBody()));
            } else if (retval.getMessageKind() == 52) {
                retval.setFileTransfer(BoothCard.parseXml(retval.getMsgBody()));
            }

            // Copies the booth card's task id into extra, which removeBoothCards later uses to
            // build its match pattern.
            if (retval.getFileTransfer() != null) {
                retval.extra = retval.getFileTransfer().getTaskId();
            }

            retval.setFollowUid(c.getString(c.getColumnIndex("follow_users")));

            if (retval.hasFollowUsers()) {
                retval.parseFollowUsers();
            }
            return retval;
        }

        return null;
    }

    /**
     * Each message adds one argument pair: its peer id and a prefix pattern such as
     * '<booth_card_file task_id="abc" %' for extra "abc". There is no leading '%', so msg_body
     * must start with the tag. Only display type 52 rows are deleted, and a null list does
     * nothing.
     */
    public void removeBoothCards(List<MessageChat> taskList) {
        if (taskList != null) {
            List<String[]> whereArgs = new ArrayList<>();
            for (MessageChat task : taskList) {
                whereArgs.add(new String[] {String.valueOf(task.getOppositeUid()), "<booth_card_file" + " task_id=\"" + task.extra + "\" " + "%"});
            }
            String where = "opposite_uid" + "=? and " + "display_msg_type" + "="
                    + 52 + " and " + "msg_body" + " like ? ";
            deleteWithArgs(where, whereArgs);
            // Logs how many argument pairs were passed to deleteWithArgs, not how many rows were
            // deleted.
            LogUtil.D("MessageDBUtil", "---removeBoothCardByTaskId---" + whereArgs.size());
        }
    }

}
