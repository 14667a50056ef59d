/*
 * Maps group chat messages (MessageChat) to and from rows of the encrypted SQLite table
 * "group_message", through one instance per user built on CipherDBUtil. Writes go through
 * toContentValues, or the static toBasicContentValues for the shared columns only. Reads go
 * through readMessage, which fromCursor delegates to; depending on display_msg_type, readMessage
 * rebuilds audio, share, file-share or booth-card payloads from the XML in msg_body. Messages are
 * ordered by the tuple (msg_key_one, msg_sub_id, cut_count), with _id as the tie-breaker, and the
 * paging queries compare rows against that tuple lexicographically. Other methods reset sending
 * states, trim the table, and repair or remove rows that carry outdated upgrade notices.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.BoothCard;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.MessageKey;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * 聊天消息
 */
public class GroupMessageDBUtil extends CipherDBUtil {

    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "GroupMessageDBUtil";

    /**
     * Column list returned by getColumns, covering the stored columns up to follow_users. has_pic,
     * which toContentValues writes and getMessagesWithPic filters on, is not in it.
     */
    private static final String[] FULL_COLUMNS = {
            "_id",
            "base_msg_id",
            "msg_id",
            "msg_key_one",
            "msg_key_two",
            "msg_sub_id",
            "msg_body",
            "thumbnail_url",
            "in_out",
            "read_or_not",
            "sent_status",
            "opposite_uid",
            "msg_ctime",
            "msg_type",
            "system_msg_type",
            "display_name",
            "head_url",
            "opposite_owner",
            "display_msg",
            "display_msg_type",
            "display_time",
            "agree",
            "isgray",
            "account",
            "display_img_type",
            "is_parse",
            "share_object",
            "s_msg_id_2",
            "cut_count",
            "raw_msg",
            "xlarge_url",
            "xlarge_size",
            "cfn_string",
            "group_at_me",
            "flag",
            "receipt_unread_count",
            "group_at_me_2",
            "from_type",
            "follow_users"
    };

    /**
     * Public projection holding every column readMessageFromCursor reads, plus share_object.
     * readMessage also reads msg_sub_id, cut_count, s_msg_id_2 and other columns that are absent
     * here.
     */
    public static final String[] PUBLIC_COLUMNS = {
            "_id",
            "base_msg_id",
            "msg_id",
            "msg_key_one",
            "msg_key_two",
            "msg_body",
            "thumbnail_url",
            "in_out",
            "read_or_not",
            "sent_status",
            "opposite_uid",
            "msg_ctime",
            "msg_type",
            "system_msg_type",
            "display_name",
            "head_url",
            "opposite_owner",
            "display_msg",
            "display_msg_type",
            "display_time",
            "agree",
            "isgray",
            "account",
            "display_img_type",
            "is_parse",
            "share_object",
            "follow_users"
    };

    /**
     * Seven columns that together identify one stored message. batchUpdateMessages matches rows on
     * exactly these, findMessage matches on these plus msg_type, and getMessageSummaries projects
     * only them.
     */
    private static final String[] GROUP_KEY_COLUMNS = {
            "base_msg_id",
            "msg_id",
            "msg_sub_id",
            "opposite_uid",
            "msg_ctime",
            "opposite_owner",
            "cut_count",
    };

    /**
     * Private, so getInstance is the only way to get an instance; the directory name handed to
     * CipherDBUtil is the current user id.
     */
    private GroupMessageDBUtil(String dirName) {
        super(dirName);
    }

    /**
     * Static, lighter counterpart of toContentValues: it fills the shared columns but leaves out
     * msg_sub_id, cut_count, s_msg_id_2, raw_msg, has_pic and the other group-only columns, and
     * never sets _id. For kinds 7, 8 and 9 the body is the XML of the message's audio object, so
     * those messages must carry one.
     */
    public static ContentValues toBasicContentValues(final MessageChat message) {
        ContentValues values = new ContentValues();
        if (message.getMessageKind() == 8) {
            values.put("msg_body", message.getAudioObject().toXml());
        } else if (message.getMessageKind() == 7) {
            values.put("msg_body", message.getAudioObject().toXml());
        } else if (message.getMessageKind() == 9) {
            values.put("msg_body", message.getAudioObject().toXml());
        } else {
            values.put("msg_body", message.getMsgBody());
        }
        values.put("base_msg_id", message.getBaseMessageId());
        values.put("msg_id", message.getMessageId());
        values.put("msg_key_one", message.getBaseMessageKey());
        values.put("msg_key_two", message.getExtraInfo());
        // thumbnail_url stores getLocalFileName and is read back with setLocalPath; head_url
        // likewise pairs getSubject with setSubject.
        values.put("thumbnail_url", message.getLocalFileName());
        values.put("in_out", message.isInOut());
        values.put("read_or_not", message.isReadFlag());
        values.put("sent_status", message.getSentStatus());
        values.put("opposite_uid", message.getOppositeUid());
        // msg_ctime is filled from getFollowUidText and read back through setServerTimeText;
        // findMessage and batchUpdateMessages also match on this column.
        values.put("msg_ctime", message.getFollowUidText());
        values.put("msg_type", message.getMsgType());
        values.put("system_msg_type", message.getSourceType());
        values.put("display_name", message.getDisplayName());
        values.put("head_url", message.getSubject());
        // The group id goes into opposite_owner, the column the group-scoped queries of this class
        // filter on.
        values.put("opposite_owner", message.getGroupId());
        values.put("display_msg", message.getDisplayMsg());
        // display_msg_type holds the message kind, which the readers use to pick the XML parser
        // for msg_body.
        values.put("display_msg_type", message.getMessageKind());
        values.put("agree", message.getAgree());
        values.put("isgray", message.getReceiptStatus());
        values.put("display_time", message.getDateTime());
        values.put("account", message.getAccount());
        //图片类型
        values.put("display_img_type", message.getSendTypeExt());
        //解析状态
        values.put("is_parse", message.getMediaLoadStatus());
        values.put("follow_users", message.getFollowUid());
        return values;
    }

    /**
     * Static reader paired with toBasicContentValues. It loads only columns listed in
     * PUBLIC_COLUMNS, so msg_sub_id, cut_count and the other group-only fields keep MessageChat's
     * defaults. getColumnIndex gives -1 for any column the cursor lacks.
     */
    public static MessageChat readMessageFromCursor(Cursor cursor) {
        MessageChat message = new MessageChat();
        message.setMsgId(cursor.getLong(cursor.getColumnIndex("_id")));
        message.setBaseMessageId(cursor.getLong(cursor.getColumnIndex("base_msg_id")));
        message.setMessageId(cursor.getLong(cursor.getColumnIndex("msg_id")));
        message.setMsgKeyOne(cursor.getLong(cursor.getColumnIndex("msg_key_one")));
        message.setExtraInfo(cursor.getString(cursor.getColumnIndex("msg_key_two")));
        message.setMsgBody(cursor.getString(cursor.getColumnIndex("msg_body")));
        message.setLocalPath(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        message.setInOut(cursor.getInt(cursor.getColumnIndex("in_out")) == 1);
        message.setRead(cursor.getInt(cursor.getColumnIndex("read_or_not")) == 1);
        message.setSentStatus(cursor.getInt(cursor.getColumnIndex("sent_status")));
        message.setOppositeUid(cursor.getLong(cursor.getColumnIndex("opposite_uid")));
        message.setServerTimeText(cursor.getString(cursor.getColumnIndex("msg_ctime")));
        message.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        message.setSourceType(cursor.getInt(cursor.getColumnIndex("system_msg_type")));
        message.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
        message.setSubject(cursor.getString(cursor.getColumnIndex("head_url")));
        message.setGroupId(cursor.getLong(cursor.getColumnIndex("opposite_owner")));
        message.setDisplayMsg(cursor.getString(cursor.getColumnIndex("display_msg")));
        message.setMessageKind(cursor.getInt(cursor.getColumnIndex("display_msg_type")));
        message.setDateTime(cursor.getString(cursor.getColumnIndex("display_time")));
        message.setAgree(cursor.getInt(cursor.getColumnIndex("agree")));
        message.setReceiptStatus(cursor.getInt(cursor.getColumnIndex("isgray")));
        message.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        //图片类型
        message.setSendTypeExt(cursor.getInt(cursor.getColumnIndex("display_img_type")));
        //解析状态
        message.setMediaLoadStatus(cursor.getInt(cursor.getColumnIndex("is_parse")));
        // Kinds 7, 8 and 9 keep their audio as XML in msg_body (see toBasicContentValues), so the
        // audio object is rebuilt from the body.
        if (message.getMessageKind() == 8) {
            message.setAudioObject(AudioObject.fromXml(message.getMsgBody()));
        } else if (message.getMessageKind() == 7) {
            message.setAudioObject(AudioObject.fromXml(message.getMsgBody()));
        } else if (message.getMessageKind() == 9) {
            message.setAudioObject(AudioObject.fromXml(message.getMsgBody()));
        }
        // These are independent ifs rather than an else-if chain. Kinds 27, 28 and 29 therefore
        // get both a ShareMessage and a ShareInfo parsed from the same body, while kinds 13 to 15
        // get only the ShareMessage; readMessage gives 27 to 29 only the ShareInfo.
        if (message.getMessageKind() == 14 ||
                message.getMessageKind() == 13 || message.getMessageKind() == 15 ||
                message.getMessageKind() == 28 ||
                message.getMessageKind() == 27 ||
                message.getMessageKind() == 29) {
            message.setShareMessage(ShareMessage.fromXml(message.getMsgBody()));
        }
        if (message.getMessageKind() == 28 ||
                message.getMessageKind() == 27 ||
                message.getMessageKind() == 29) {
            message.setShareInfo(ShareInfo.fromShareInfoXml(message.getMsgBody()));
        }
        message.setFollowUid(cursor.getString(cursor.getColumnIndex("follow_users")));
        return message;
    }

    /**
     * Returns one instance per user id, cached in dbUtilMap under
     * "<user id>_GroupMessageDBUtil". The map is checked again inside the lock, so two threads
     * that both miss the first check still create only one instance. When the user id is null or
     * empty, nothing is created and null is returned.
     */
    public static GroupMessageDBUtil getInstance() {
        // The current user id both keys the cache entry and names the per-user database directory.
        String userName = AccountManager.getInstance().getCurrentUserId();
        GroupMessageDBUtil instance = null;

        if (userName != null && !userName.isEmpty()) {
            final String key = userName + "_" + "GroupMessageDBUtil";
            instance = (GroupMessageDBUtil) dbUtilMap.get(key);
            if (instance == null) {
                synchronized (GroupMessageDBUtil.class) {
                    instance = (GroupMessageDBUtil) dbUtilMap.get(key);
                    if (instance == null) {
                        instance = new GroupMessageDBUtil(userName);
                        dbUtilMap.put(key, instance);
                    }
                }
            }
        }

        noOp(instance, userName, "GroupMessageDBUtil");

        return instance;
    }

    @Override
    protected String[] getColumns() {
        // Every stored column except has_pic; see FULL_COLUMNS.
        return FULL_COLUMNS;
    }

    @Override
    protected String getTableName() {
        return "group_message";
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        // Casts without checking, so passing anything other than a MessageChat throws
        // ClassCastException.
        return toContentValues((MessageChat) obj);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        // Delegates to readMessage, the full reader, so rows read through this override get every
        // group column and the parsed payloads.
        return readMessage(cursor);
    }

    /**
     * 获取包含图片的消息
     */
    public List<MessageChat> getMessagesWithPic(long baseMessageId, int msgType) {
        // The argument is compared with opposite_owner, so it is a group id despite its name. Rows
        // with sent_status 7 are skipped, and has_pic=1 comes from isImageShareKind in
        // toContentValues. Ascending key order lists pictures from the lowest key up.
        Cursor cursor = queryRaw("select * from group_message where opposite_owner= ? and sent_status<> 7 and msg_type = ? and has_pic=1 order by msg_key_one,msg_sub_id,cut_count", new String[]{baseMessageId + "", msgType + ""});

        try {
            // The finally block closes the cursor whether cursorToList returns or throws.
            return cursorToList(cursor);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 获取本地安装当前uid最新消息.正常消息. in_out == 1
     */
    public long getLatestIncomingKey(long groupId, int msgType) {
        // Only msg_key_one is projected, so column 0 of the result is that key.
        String[] columns = new String[]{"msg_key_one"};
        String sql = "opposite_owner" + "=? and " +
                "msg_type" + "=? and " +
                "opposite_uid" + "=? and " +
                "in_out" + "=1 ";
        // opposite_uid must equal the current user's imid and in_out must be 1. getCurrentUser()
        // is dereferenced directly, so a user must be logged in.
        String[] selectionArgs = new String[]{groupId + "", msgType + "", AccountManager.getInstance().getCurrentUser().imid + ""};

        // Descending order on the full tuple, with _id last and a limit of one row, picks the
        // highest key; for example, matching rows with keys 98 and 100 give 100.
        String orderBy = "msg_key_one" + " desc," + "msg_sub_id" + " desc," + "cut_count" + " desc,"
                + "_id" + " desc ";
        String limit = Integer.toString(1);

        Cursor c = queryOrderAndLimit(columns, sql, selectionArgs, orderBy, limit);
        try {
            // A null cursor or no matching row gives 0.
            return (c != null && c.moveToFirst()) ? c.getLong(0) : 0L;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * 返回指定消息类型的最后一条消息
     */
    public MessageChat findLatestMessageByType(long baseMessageId, int msgType) {
        // The values are concatenated into the SQL; both are numbers, so the text holds only
        // digits and an optional minus sign. system_msg_type='0' keeps only source type 0.
        String sql = "opposite_owner" + "='" + baseMessageId + "' and "
                + "msg_type" + "=" + msgType + " and "
                + "system_msg_type" + "='0'";

        // Here _id ranks before cut_count, unlike the other newest-first queries, so among rows
        // that share msg_key_one and msg_sub_id the highest _id comes first.
        return (MessageChat) this.findOneBySelection(sql, null, "msg_key_one" + " desc,"
                + "msg_sub_id" + " desc, "
                + "_id" + " desc, " + "cut_count"
                + " desc ");
    }

    /**
     * 最新的一条消息
     */
    public List<MessageChat> findNewestMessage(long baseMessageId, int msgType) {
        Cursor cursor = null;
        String sSql = "";
        try {
            // Excludes sent_status 7 and source types 10 to 14 and 30, then keeps only the newest
            // row by key tuple. LIMIT 1 means the list never holds more than one element.
            sSql = "select * from " + "group_message" + " where "
                    + "opposite_owner" + "=" + baseMessageId + " and "
                    + "msg_type" + "=" + msgType + " and "
                    + "sent_status" + "<>" + 7 + " and "
                    + "system_msg_type" + "<>" + 10 + " and "
                    + "system_msg_type" + "<>" + 11 + " and "
                    + "system_msg_type" + "<>" + 12 + " and "
                    + "system_msg_type" + "<>" + 13 + " and "
                    + "system_msg_type" + "<>" + 14 + " and "
                    + "system_msg_type" + "<>" + 30
                    + " order by " + "msg_key_one" + " desc,"
                    + "msg_sub_id" + " desc, " + "cut_count" + " desc, "
                    + "_id" + " desc limit 1";

            SQLiteDatabase db = getWritableDb();

            cursor = db.rawQuery(sSql, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "findMessageNewest-rawQuery");

        }
        return cursorToList(cursor);
    }

    /**
     * 按id更新message的信息
     */
    public boolean updateSentStatus(long id, int sentStatus) {
        ContentValues values = new ContentValues();
        // Only status 5 maps to 6; any other value, including 6 itself, becomes 0. For example,
        // updateSentStatus(12, 5) stores 6 in the row whose _id is 12, and updateSentStatus(12, 3)
        // stores 0.
        if (sentStatus == 5) {
            values.put("sent_status", 6);
        } else {
            values.put("sent_status", 0);
        }
        return updateByKey(values, "_id", String.valueOf(id));
    }

    /**
     * @param id          聊天对象id
     * @param messageType 消息类型
     */
    public List<MessageChat> getMessageSummaries(long id, int messageType) {
        List<MessageChat> summaries = new ArrayList<MessageChat>();
        // Projects only GROUP_KEY_COLUMNS, so each summary carries identity fields and no body or
        // display data.
        Cursor c = queryColumns(GROUP_KEY_COLUMNS, "opposite_owner"
                        + "=? and " + "msg_type" + "=? ",
                new String[]{String.valueOf(id), String.valueOf(messageType)});
        if (c != null) {
            while (c.moveToNext()) {
                MessageChat message = new MessageChat();
                // msg_type and the group come from the arguments. The later setGroupId from
                // opposite_owner gives the same value, because the filter already requires
                // opposite_owner to equal id.
                message.setMsgType(messageType);
                message.setGroupId(id);
                message.setBaseMessageId(c.getLong(c.getColumnIndex("base_msg_id")));
                message.setMessageId(c.getLong(c.getColumnIndex("msg_id")));
                message.setSubId(c.getInt(c.getColumnIndex("msg_sub_id")));
                message.setOppositeUid(c.getLong(c.getColumnIndex("opposite_uid")));
                message.setServerTimeText(c.getString(c.getColumnIndex("msg_ctime")));
                message.setGroupId(c.getLong(c.getColumnIndex("opposite_owner")));
                message.setCutCount(c.getInt(c.getColumnIndex("cut_count")));
                summaries.add(message);
            }
            // The cursor is closed on this path only; a null cursor has nothing to close.
            c.close();
            return summaries;
        } else {
            // A null cursor yields an immutable empty list, while a cursor with no rows yields an
            // empty ArrayList, so callers should not add to the result.
            return Collections.emptyList();
        }
    }

    /**
     * 获取超过 msgKeyOne 的消息数
     */
    public int countMessagesAfter(long groupId, long msgKeyOne, final int msgType) {
        int count = 0;
        // Counts rows with msg_key_one strictly greater than msgKeyOne and source type 0 by
        // loading only _id and taking the cursor's row count. For example, keys 5, 6 and 7 with
        // msgKeyOne 5 give 2.
        Cursor c = queryColumns(new String[]{"_id"},
                "opposite_owner" + "=? and " + "msg_type" + "=? and " + "msg_key_one" + ">? and " + "system_msg_type" + "='0'",
                new String[]{groupId + "", msgType + "", msgKeyOne + ""});

        if (c != null) {
            count = c.getCount();
        }
        // closeCursor is reached for a null cursor as well.
        closeCursor(c);
        return count;
    }

    /**
     * Looks up one message by its full identity: the seven GROUP_KEY_COLUMNS fields plus msg_type.
     * followUid is compared with opposite_owner (the group id) and uid with opposite_uid.
     */
    public MessageChat findMessage(final long baseMessageId, final long msgId, final int subId,
                                   final long uid, final String serverTimeText,
                                   final long followUid, final int cutCount,
                                   final int messageType) {
        // Numeric values are inlined as quoted text, while serverTimeText is bound as the single ?
        // argument.
        StringBuilder sbSelection = new StringBuilder();
        sbSelection.append(" ")
                .append("base_msg_id").append("='").append(baseMessageId).append("' and ")
                .append("msg_id").append("='").append(msgId).append("' and ")
                .append("msg_type").append("='").append(messageType).append("' and ")
                .append("msg_sub_id").append("='").append(subId).append("' and ")
                .append("opposite_uid").append("='").append(uid).append("' and ")
                .append("cut_count").append("='").append(cutCount).append("' and ")
                .append("msg_ctime").append("=? and ")
                .append("opposite_owner").append("='").append(followUid).append("' ");

        // String.valueOf turns a null serverTimeText into the text "null", which then has to match
        // msg_ctime literally.
        return (MessageChat) this.findOneWhere(sbSelection.toString(), new String[]{String.valueOf(serverTimeText)});
    }

    /**
     * 取得消息key
     */
    public List<MessageKey> getMessageKeysAfter(long groupId, final long msgKeyOne, final int subId, final int cutCount, final int count) {
        // Passes descending=true, so this returns up to count keys strictly below (msgKeyOne,
        // subId, cutCount), highest first. For example, starting from (100, 2, 0) it can return
        // (100, 1, 5) and (99, 4, 0), but never (100, 2, 0) itself.
        return queryMessageKeys(
                groupId,
                true,
                msgKeyOne,
                subId,
                cutCount,
                count
        );
    }

    public List<MessageChat> getMessagesBefore(long groupId, final long maxMsgKeyOne,
                                               final int maxSubId, final int maxCutCount,
                                               final long minMsgKeyOne, final int count) {
        // Passes descending=false to queryMessages. The three max* arguments become the exclusive
        // lower bound on the tuple, and minMsgKeyOne becomes an inclusive upper bound on
        // msg_key_one. Rows come in ascending key order, at most count of them.
        return queryMessages(groupId, false, maxMsgKeyOne, maxSubId, maxCutCount, minMsgKeyOne, 0, 0, count);
    }

    public List<MessageChat> getMessagesAfter(long groupId, long minMsgKeyOne,
                                              long maxMsgKeyOne, int maxMsgKeySubId,
                                              int maxCutCount, int limit) {

        // Passes descending=true. msg_key_one must be at least minMsgKeyOne, and the tuple must be
        // strictly below (maxMsgKeyOne, maxMsgKeySubId, maxCutCount). Rows come highest first, at
        // most limit of them.
        return queryMessages(groupId, true, minMsgKeyOne, 0, 0, maxMsgKeyOne, maxMsgKeySubId, maxCutCount, limit);
    }

    /**
     * 修改消息为已撤回，仅在客户端改变显示内容
     */
    public boolean updateRecalledMessage(final long msgKeyOne, final String recalledMsgBody,
                                         final int recalledMsgType, long groupMessageId) {
        // Only display_msg and display_msg_type change; msg_body keeps the original payload. Every
        // row of the group with this msg_key_one is updated, including rows that differ only in
        // msg_sub_id or cut_count.
        final ContentValues values = new ContentValues();
        values.put("display_msg", recalledMsgBody);
        values.put("display_msg_type", recalledMsgType);
        LogUtil.i(TAG, "updateRecalledMsg::");
        return updateWhere(values, "msg_key_one" + "=? and " + "opposite_owner" + "=?", new String[]{String.valueOf(msgKeyOne), String.valueOf(groupMessageId)});
    }

    /**
     * 删除指定任务的 boothcard 消息
     */
    public void removeBoothCardMessages(List<MessageChat> remoteDatas) {
        // A null list is ignored; an empty list builds no argument pairs.
        if (remoteDatas == null) {
            return;
        }

        List<String[]> pairs = new ArrayList<String[]>();
        for (MessageChat remoteData : remoteDatas) {
            // Each pair binds the sender uid and a LIKE pattern on msg_body. The body must start
            // with a booth_card_file tag whose task_id equals the message's extra field, which
            // readMessage sets from the parsed BoothCard task id.
            pairs.add(new String[]{
                    remoteData.getOppositeUid() + "",
                    "<booth_card_file task_id=\"" + remoteData.extra + "\" " + "%"
            });
        }
        // Kind 52 is the kind readMessage parses with BoothCard. deleteWithArgs gets one WHERE
        // clause and one argument pair per message.
        deleteWithArgs("opposite_uid" + "=? and " + "display_msg_type" + "=" + 52 + " and " + "msg_body" + " like ? ",
                pairs);
        LogUtil.D(TAG, "---removeBoothCardByTaskId---" + pairs.size());
    }

    /**
     * 批量更新消息的 key
     */
    public boolean batchUpdateMessages(List<MessageChat> beBatchUpdatedList) {

        // An empty or null list has nothing to update and counts as success.
        if (beBatchUpdatedList == null || beBatchUpdatedList.isEmpty()) {
            return true;
        }

        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            // All updates run in one transaction. When anything throws, endTransaction runs
            // without setTransactionSuccessful and SQLite rolls the whole batch back, so the rows
            // either all change or none do.
            db.beginTransaction();
            for (MessageChat beBatchUpdated : beBatchUpdatedList) {
                if (beBatchUpdated != null) {
                    // Sets msg_key_one, s_msg_id_2 and display_msg_type on the row that matches
                    // the seven identity columns. The placeholder order must match the bind
                    // indexes below.
                    String insertOrder = "UPDATE group_message SET msg_key_one=?, s_msg_id_2=?, display_msg_type=? WHERE base_msg_id=? and msg_id=? and opposite_uid=? and msg_ctime=? and opposite_owner=? and msg_sub_id=? and cut_count=?";

                    // 复用已编译的语句
                    SQLiteStatement statement = statementCache.get(insertOrder);
                    // On a cache miss the statement is compiled once and stored under its SQL text
                    // for later lookups.
                    if (statement == null) {
                        statement = db.compileStatement(insertOrder);
                        statementCache.put(insertOrder, statement);
                    }
                    // clearBindings drops the previous row's values before the ten new ones are
                    // bound.
                    statement.clearBindings();
                    // msg_key_one receives getBaseMessageKey, the same getter toContentValues
                    // writes to that column.
                    statement.bindLong(1, beBatchUpdated.getBaseMessageKey());
                    statement.bindLong(2, beBatchUpdated.getsMsgId2());
                    statement.bindLong(3, beBatchUpdated.getMessageKind());
                    statement.bindLong(4, beBatchUpdated.getBaseMessageId());
                    statement.bindLong(5, beBatchUpdated.getMessageId());
                    statement.bindLong(6, beBatchUpdated.getOppositeUid());
                    // msg_ctime is matched against getFollowUidText, the getter toContentValues
                    // stores in it.
                    statement.bindString(7, beBatchUpdated.getFollowUidText());
                    statement.bindLong(8, beBatchUpdated.getGroupId());
                    statement.bindLong(9, beBatchUpdated.getSubId());
                    statement.bindLong(10, beBatchUpdated.getCutCount());
                    statement.executeUpdateDelete();
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable err) {
            LogUtil.e(TAG, err.getMessage());
            return false;
        } finally {
            // The null check covers a failed getWritableDb, and inTransaction covers a failed
            // beginTransaction; endTransaction runs only when a transaction is open.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

        return true;
    }

    public List<MessageKey> getMessageKeysBefore(long groupId, final long minMsgKeyOne,
                                                 int minSMsgKeyTwo, int cutCount, final int count) {
        // Passes descending=false: the nearest count keys strictly above (minMsgKeyOne,
        // minSMsgKeyTwo, cutCount) are selected. They come back highest first, because
        // queryMessageKeys reads ascending results backwards.
        return queryMessageKeys(groupId, false, minMsgKeyOne, minSMsgKeyTwo, cutCount, count);
    }

    public boolean hasSystemMessage(long baseMessageId, long idStart, int source) {
        StringBuilder sqlString = new StringBuilder();
        // Matches a row of the group whose msg_key_one equals idStart and whose system_msg_type
        // equals source; any match yields true. The leading append("") adds nothing.
        sqlString.append("")
                .append("opposite_owner").append("='").append(baseMessageId).append("' and ")
                .append("msg_key_one").append("='").append(idStart).append("' and ")
                .append("system_msg_type").append("='").append(source).append("' ");
        MessageChat message = (MessageChat) this.findOneWhere(sqlString.toString(), null);
        return message != null;
    }

    /**
     * 按id更新message的信息
     */
    public boolean updateById(long id, ContentValues values) {
        // Returns updateWhere's result for the match on _id.
        return updateWhere(values, "_id" + "=? ",
                new String[]{String.valueOf(id)});
    }

    /**
     * Rewrites the whole row of the given id from the message.
     */
    public boolean updateMessage(MessageChat message, long id) {
        // toContentValues carries no _id, so the row keeps its id while every other mapped column
        // is overwritten.
        return updateById(id, toContentValues(message));
    }

    /**
     * 按基础id列表批量删除message的信息
     */
    public boolean deleteByKeys(List<Long> keyKList, List<Long> keyLList) {
        // keyKList binds msg_key_one and keyLList binds opposite_owner, in placeholder order.
        return deleteByIdPairs(
                "msg_key_one" + "=? and " + "opposite_owner" + "=?",
                keyKList,
                keyLList
        );
    }

    /**
     * 按基础id列表删除比id小的所有message的信息
     */
    public boolean deleteBeforeKeys(List<Long> keyKList, List<Long> keyLList) {
        // The placeholders are reversed here, so keyLList (group ids) is passed first and keyKList
        // second. Each pair deletes the rows of that group whose msg_key_one is at or below the
        // key.
        return deleteByIdPairs("opposite_owner" + "=? and " + "msg_key_one" + "<=? ", keyLList, keyKList);
    }

    /**
     * 删除群消息，只留len条，从后删除
     */
    public void trimMessages(int len) {
        String secTab = "group_message";

        StringBuilder sb = new StringBuilder();
        // Counts and ranks rows over the whole table, not per group. When there are more than len
        // rows, the inner select orders by msg_key_one descending and skips the first len; the
        // remaining rows are deleted. For example, 5 rows with keys 10 to 14 and len 3 lose keys
        // 10 and 11. When the count is at or below len, the first condition is false and nothing
        // is deleted.
        sb.append("delete from ").append(secTab)
                .append(" where (select count(").append("_id").append(")")
                .append(" from ").append(secTab).append(")> ")
                .append(len)
                .append(" and ").append("_id").append(" in")
                .append(" (select ").append("_id")
                .append(" from ").append(secTab)
                .append(" order by ").append("msg_key_one").append(" desc limit")
                .append(" (select count(").append("_id").append(")")
                .append(" from ").append(secTab).append(")")
                .append(" offset ").append(len).
                append(")");

        execSql(sb.toString());
    }

    /**
     * 通过id查找(msg_key_one, sMsgId2, cutCount)关键字
     */
    public MessageKey findMessageKeyById(long id) {
        // The four columns are read back by index 0 to 3 in this order.
        final String[] columns = new String[]{
                "msg_key_one",
                "s_msg_id_2",
                "msg_sub_id",
                "cut_count",
        };
        final String sql = "_id" + "=?";
        final String[] selectionArgs = new String[]{Long.toString(id)};
        String limit = Integer.toString(1);
        Cursor c = queryOrderAndLimit(columns, sql, selectionArgs, null, limit);

        MessageKey messageKey = null;
        // A null cursor or no row gives null.
        if (c != null) {
            if (c.moveToFirst()) {
                messageKey = new MessageKey();
                messageKey.basementId = c.getLong(0);
                messageKey.msgId2 = c.getLong(1);
                messageKey.subId = c.getInt(2);
                messageKey.cutCount = c.getInt(3);
            }

            c.close();
        }

        return messageKey;
    }

    /**
     * 更新列值
     *
     * @return 修改成功返回true, 修改失败返回false
     */
    public boolean updateColumn(long id, String colName, String colVal) {
        final ContentValues values = new ContentValues();
        // colName is used as given as the column name, and colVal is stored as text.
        values.put(colName, colVal);
        return updateWhere(values, "_id" + "=? ", new String[]{String.valueOf(id)});
    }

    /**
     * Full writer, used by toContentValues(Object) and updateMessage. Besides the shared columns
     * it fills the group-only ones, and it never writes _id. Kinds 7 to 9 need an audio object, as
     * in toBasicContentValues.
     */
    public ContentValues toContentValues(MessageChat message) {
        ContentValues values = new ContentValues();

        if (message.getMessageKind() == 8) {
            values.put("msg_body", message.getAudioObject().toXml());
        } else if (message.getMessageKind() == 7) {
            values.put("msg_body", message.getAudioObject().toXml());
        } else if (message.getMessageKind() == 9) {
            values.put("msg_body", message.getAudioObject().toXml());
        } else {
            values.put("msg_body", message.getMsgBody());
        }
        values.put("base_msg_id", message.getBaseMessageId());
        values.put("msg_id", message.getMessageId());
        values.put("msg_key_one", message.getBaseMessageKey());
        values.put("msg_key_two", message.getExtraInfo());
        values.put("msg_sub_id", message.getSubId());
        values.put("thumbnail_url", message.getLocalFileName());
        values.put("in_out", message.isInOut());
        values.put("read_or_not", message.isReadFlag());
        values.put("sent_status", message.getSentStatus());
        values.put("opposite_uid", message.getOppositeUid());
        values.put("msg_ctime", message.getFollowUidText());
        values.put("msg_type", message.getMsgType());
        values.put("system_msg_type", message.getSourceType());
        values.put("display_name", message.getDisplayName());
        values.put("head_url", message.getSubject());
        values.put("opposite_owner", message.getGroupId());
        values.put("display_msg", message.getDisplayMsg());
        values.put("display_msg_type", message.getMessageKind());
        values.put("display_time", message.getDateTime());
        values.put("agree", message.getAgree());
        values.put("isgray", message.getReceiptStatus());
        values.put("account", message.getAccount());
        //图片类型
        values.put("display_img_type", message.getSendTypeExt());
        //解析状态
        values.put("is_parse", message.getMediaLoadStatus());
        values.put("s_msg_id_2", message.getsMsgId2());
        values.put("cut_count", message.getCutCount());
        values.put("raw_msg", message.getRawMsg());
        // has_pic is 1 for image-share kinds; getMessagesWithPic selects on it.
        values.put("has_pic", message.isImageShareKind() ? 1 : 0);
        values.put("xlarge_url", message.getRemoteUrl());
        values.put("xlarge_size", message.getSequence());
        values.put("cfn_string", message.getExtraData());
        values.put("group_at_me", message.isGroupAtFlag() ? 1 : 0);
        values.put("group_at_me_2", message.isGroupAt2Flag() ? 1 : 0);
        // flag and receipt_unread_count take public fields directly, and readMessage loads them
        // back into the same fields.
        values.put("flag", message.messageFlag);
        values.put("receipt_unread_count", message.replyId);
        // A null or empty fromType is stored as an empty string, so this method never writes null
        // to from_type.
        String fromType = "";
        if (!TextUtils.isEmpty(message.fromType)) {
            fromType = message.fromType;
        }
        values.put("from_type", fromType);
        values.put("follow_users", message.getFollowUid());
        return values;
    }

    /**
     * Full reader, reached through fromCursor; a null cursor gives null. A non-null cursor must
     * already be positioned on a row.
     */
    public MessageChat readMessage(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        MessageChat message = new MessageChat();
        message.setMsgId(cursor.getLong(cursor.getColumnIndex("_id")));
        message.setBaseMessageId(cursor.getLong(cursor.getColumnIndex("base_msg_id")));
        message.setMessageId(cursor.getLong(cursor.getColumnIndex("msg_id")));
        message.setMsgKeyOne(cursor.getLong(cursor.getColumnIndex("msg_key_one")));
        message.setExtraInfo(cursor.getString(cursor.getColumnIndex("msg_key_two")));
        message.setSubId(cursor.getInt(cursor.getColumnIndex("msg_sub_id")));
        message.setMsgBody(cursor.getString(cursor.getColumnIndex("msg_body")));
        message.setLocalPath(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        message.setInOut(cursor.getInt(cursor.getColumnIndex("in_out")) == 1);
        message.setRead(cursor.getInt(cursor.getColumnIndex("read_or_not")) == 1);
        message.setSentStatus(cursor.getInt(cursor.getColumnIndex("sent_status")));
        message.setOppositeUid(cursor.getLong(cursor.getColumnIndex("opposite_uid")));
        message.setServerTimeText(cursor.getString(cursor.getColumnIndex("msg_ctime")));
        message.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        message.setSourceType(cursor.getInt(cursor.getColumnIndex("system_msg_type")));
        message.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
        message.setSubject(cursor.getString(cursor.getColumnIndex("head_url")));
        message.setGroupId(cursor.getLong(cursor.getColumnIndex("opposite_owner")));
        message.setDisplayMsg(cursor.getString(cursor.getColumnIndex("display_msg")));
        message.setMessageKind(cursor.getInt(cursor.getColumnIndex("display_msg_type")));
        message.setDateTime(cursor.getString(cursor.getColumnIndex("display_time")));
        message.setAgree(cursor.getInt(cursor.getColumnIndex("agree")));
        message.setReceiptStatus(cursor.getInt(cursor.getColumnIndex("isgray")));
        message.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        //图片类型
        message.setSendTypeExt(cursor.getInt(cursor.getColumnIndex("display_img_type")));
        //解析状态
        message.setMediaLoadStatus(cursor.getInt(cursor.getColumnIndex("is_parse")));
        // s_msg_id_2 is written from getsMsgId2 and read back through setSecondaryMsgId; raw_msg
        // likewise pairs getRawMsg with setEncodedBody.
        message.setSecondaryMsgId(cursor.getLong(cursor.getColumnIndex("s_msg_id_2")));
        message.setCutCount(cursor.getInt(cursor.getColumnIndex("cut_count")));
        message.setEncodedBody(cursor.getString(cursor.getColumnIndex("raw_msg")));
        message.setRemoteUrl(cursor.getString(cursor.getColumnIndex("xlarge_url")));
        message.setSequence(cursor.getLong(cursor.getColumnIndex("xlarge_size")));
        message.setExtraData(cursor.getString(cursor.getColumnIndex("cfn_string")));
        message.setGroupAt(cursor.getInt(cursor.getColumnIndex("group_at_me")) == 1);
        message.setGroupAt2(cursor.getInt(cursor.getColumnIndex("group_at_me_2")) == 1);
        message.messageFlag = cursor.getLong(cursor.getColumnIndex("flag"));
        message.replyId = cursor.getInt(cursor.getColumnIndex("receipt_unread_count"));
        message.fromType = cursor.getString(cursor.getColumnIndex("from_type"));
        // The else-if chain applies at most one parser per row, chosen by display_msg_type: audio
        // for 7 to 9, ShareMessage for 13 to 15, ShareInfo for 27 to 29, FShareFile for 37 and 38,
        // and BoothCard for 52. Other kinds keep only the raw body.
        if (message.getMessageKind() == 8) {
            message.setAudioObject(AudioObject.fromXml(message.getMsgBody()));
        } else if (message.getMessageKind() == 7) {
            message.setAudioObject(AudioObject.fromXml(message.getMsgBody()));
        } else if (message.getMessageKind() == 9) {
            message.setAudioObject(AudioObject.fromXml(message.getMsgBody()));
        } else if (message.getMessageKind() == 14 ||
                message.getMessageKind() == 13 || message.getMessageKind() == 15) {
            // 分享信息
            message.setShareMessage(ShareMessage.fromXml(message.getMsgBody()));
        } else if (message.getMessageKind() == 28 ||
                message.getMessageKind() == 27 ||
                message.getMessageKind() == 29) {
            message.setShareInfo(ShareInfo.fromShareInfoXml(message.getMsgBody()));
        } else if (message.getMessageKind() == 38 || message.getMessageKind() == 37) {
            // 文件分享
            message.setFileShare(FShareFile.parseXml(message.getMsgBody()));
        } else if (message.getMessageKind() == 52) {
            // boothcard 信息
            message.setFileTransfer(BoothCard.parseXml(message.getMsgBody()));
        }
        // The booth-card task id is copied into extra, which removeBoothCardMessages places in its
        // LIKE pattern.
        if (message.getFileTransfer() != null) {
            message.extra = message.getFileTransfer().getTaskId();
        }
        message.setFollowUid(cursor.getString(cursor.getColumnIndex("follow_users")));
        return message;
    }

    public int countMessagesByKey(long msgKeyOne, long uid) {
        int count = 0;
        // uid is compared with opposite_owner, so it is a group id. Every row in that group
        // sharing msgKeyOne is counted; for example, a message stored in three cut pieces gives 3.
        Cursor c = queryColumns(new String[]{"_id"},
                "opposite_owner" + "=? and " + "msg_key_one" + "=?",
                new String[]{String.valueOf(uid), String.valueOf(msgKeyOne)});

        if (c != null) {
            count = c.getCount();
        }
        closeCursor(c);
        return count;
    }

    /**
     * @param ids 逗号分隔的消息 _id
     */
    public List<MessageChat> findMessagesByIds(String ids, int messageType) {
        Cursor cursor = null;
        String sSql = "";
        try {
            // ids is pasted into the IN list unescaped, so it must be a comma-separated list of
            // numeric _id values such as "3,7,9". Results come in ascending key order.
            sSql = "select * from " + "group_message" + " where " + "_id" + " in ("
                    + ids + ") and " + "msg_type" + "=" + messageType + " order by "
                    + "msg_key_one" + "," + "msg_sub_id"
                    + "," + "cut_count" + " ";
            SQLiteDatabase db = getWritableDb();
            cursor = db.rawQuery(sSql, null);
        } catch (Exception e) {
            // On failure only a log line is written, and cursorToList receives a null cursor.
            LogUtil.e(TAG, "findMessageByIds-rawQuery");
        }
        return cursorToList(cursor);
    }

    /**
     * 重置发送中消息的状态
     */
    public void resetSendingStatus() {
        // Outgoing rows (in_out=1) whose status is not 1, 5, 6 or 7 are set to 0, and then status
        // 5 becomes 6. For example, statuses 3, 5 and 7 end as 0, 6 and 7. The two updates touch
        // disjoint rows, because the first leaves 5 and 6 alone.
        execSql("update group_message set sent_status=0 where sent_status<>6 and sent_status<> 5 and sent_status<>1 and sent_status<> 7 and in_out=1");
        execSql("update group_message set sent_status=6 where sent_status=5 and in_out=1");
    }

    /**
     * 重置发送中消息的状态，并返回仍在发送中的消息
     */
    public List<MessageChat> resetAndFindSending() {
        // Same reset, except that status 4 is also kept and 5 is not turned into 6. Outgoing rows
        // still at 4 or 5 afterwards are returned.
        execSql("update group_message set sent_status=0 where sent_status<>6 and sent_status<> 5 and sent_status<>4 and sent_status<>1 and sent_status<> 7 and in_out=1");

        return cursorToList(
                rawQuery("select * from group_message where (sent_status=4 or sent_status=5) and in_out=1", null)
        );
    }

    public void fixFileShareMessages() {
        List<MessageChat> messageList = null;
        // Finds rows whose display_msg contains a fixed notice telling the reader to view a group
        // file on a newer desktop client. The four patterns cover spellings that differ in
        // backslash-escaped quotes and link scheme.
        Cursor c = queryWhere("display_msg" + " like '%，请下载新版桌面端查看。点击<a href=\"http://im.baidu.com/upgrade?t=groupfile\">http://im.baidu.com/upgrade?t=groupfile</a>%' or "
                + "display_msg" + " like '%，请下载新版桌面端查看。点击<a href=\\\"http://im.baidu.com/upgrade?t=groupfile\\\">http://im.baidu.com/upgrade?t=groupfile</a>%' or "
                + "display_msg" + " like '%，请下载新版桌面端查看。点击<a href=\"https://im.baidu.com/upgrade?t=groupfile\">http://im.baidu.com/upgrade?t=groupfile</a>%' or "
                + "display_msg" + " like '%，请下载新版桌面端查看。点击<a href=\\\"https://im.baidu.com/upgrade?t=groupfile\\\">http://im.baidu.com/upgrade?t=groupfile</a>%' ", new String[0], null);
        // The list is built while the cursor is still open, and the cursor is closed right after.
        messageList = cursorToList(c);
        closeCursor(c);
        if (messageList == null) {
            return;
        }

        String msg = "";
        FShareFile fShareFile = null;
        ContentValues values = null;
        for (MessageChat message : messageList) {
            // Only rows with msg_type 2 are repaired; all other matches stay as they are.
            if (message.getMsgType() != 2) {
                continue;
            }

            // A row with no body, or with a body FShareFile cannot parse into a named file, is
            // deleted instead of repaired.
            if (TextUtils.isEmpty(message.getMsgBody())) {
                deleteById(message.getMsgId());
                continue;
            }

            msg = message.getMsgBody();
            fShareFile = FShareFile.parseXml(msg);
            if (fShareFile == null || TextUtils.isEmpty(fShareFile.fileName)) {
                deleteById(message.getMsgId());
                continue;
            }

            // Both branches set the same display text, a localized prefix followed by the file
            // name. Only the kind differs: 38 when in_out is set and 37 otherwise, the two kinds
            // readMessage parses with FShareFile.
            if (message.isInOut()) {
                message.setDisplayMsg(HiApplication.context.getResources().getString(R.string.conv_fshare) + fShareFile.fileName);
                message.setMessageKind(38);
            } else {
                message.setDisplayMsg(HiApplication.context.getResources().getString(R.string.conv_fshare) + fShareFile.fileName);
                message.setMessageKind(37);
            }

            values = new ContentValues();
            values.put("display_msg", message.getDisplayMsg());
            values.put("msg_body", msg);
            values.put("display_msg_type", message.getMessageKind());
            // msg_body is written back unchanged, and the update keys on _id.
            updateWhere(values, " " + "_id" + "=? ", new String[]{message.getMsgId() + ""});
        }

    }

    /**
     * 更新视频升级消息删除
     */
    public void deleteVideoUpgradeMessages() {
        List<MessageChat> messageList = null;
        // Deletes, one _id at a time, each row whose display_msg matches either of the two t=video
        // patterns.
        Cursor c = queryWhere(
                "display_msg" + " like '%http://im.baidu.com/upgrade?t=video%' "
                        + " OR " + "display_msg" + " like '%https://im.baidu.com/upgrade?t=video%' ",
                new String[0], null);
        messageList = this.cursorToList(c);
        this.closeCursor(c);
        if (messageList == null) {
            return;
        }

        for (MessageChat message : messageList) {
            this.deleteById(message.getMsgId());
        }
    }

    /**
     * 更新红包升级消息删除
     */
    public void deleteLuckyMoneyMessages() {
        List<MessageChat> messageList = null;
        // Same cleanup for t=luckymoney in display_msg; the pattern names no scheme, so both
        // schemes match.
        Cursor c = queryWhere(
                "display_msg" + " like '%im.baidu.com/upgrade?t=luckymoney%' ",
                new String[0], null);
        messageList = this.cursorToList(c);
        this.closeCursor(c);
        if (messageList == null) {
            return;
        }

        for (MessageChat message : messageList) {
            this.deleteById(message.getMsgId());
        }
    }

    /**
     * 更新名片消息删除
     */
    public void deleteNameCardMessages() {
        List<MessageChat> messageList = null;
        // Same cleanup for t=namecard in display_msg.
        Cursor c = queryWhere(
                "display_msg" + " like '%im.baidu.com/upgrade?t=namecard%' ",
                new String[0], null);
        messageList = this.cursorToList(c);
        this.closeCursor(c);
        if (messageList == null) {
            return;
        }

        for (MessageChat message : messageList) {
            this.deleteById(message.getMsgId());
        }
    }

    /**
     * 更新高级群升级消息删除
     */
    public void deleteGroupMsgUpgradeMessages() {
        List<MessageChat> messageList = null;
        // Same cleanup for t=groupmsg in display_msg.
        Cursor c = queryWhere(
                "display_msg" + " like '%im.baidu.com/upgrade?t=groupmsg%' ",
                new String[0], null);
        messageList = this.cursorToList(c);
        this.closeCursor(c);
        if (messageList == null) {
            return;
        }

        for (MessageChat message : messageList) {
            this.deleteById(message.getMsgId());
        }
    }

    /**
     * 更新高级群升级消息删除
     */
    public void deleteGroupMsgUpgradeBodies() {
        List<MessageChat> messageList = null;
        // Same t=groupmsg pattern, but matched against msg_body rather than display_msg.
        Cursor c = queryWhere(
                "msg_body" + " like '%im.baidu.com/upgrade?t=groupmsg%' ",
                new String[0], null);
        messageList = this.cursorToList(c);
        this.closeCursor(c);
        if (messageList == null) {
            return;
        }

        for (MessageChat message : messageList) {
            this.deleteById(message.getMsgId());
        }
    }

    /**
     * 更新表情包升级消息删除
     */
    public void deleteFaceMessages() {
        List<MessageChat> messageList = null;
        // Matches bodies that contain a face tag with a later id="o2_" or id="o3_" attribute; each
        // matching row is deleted by _id.
        Cursor c = queryWhere(
                "msg_body" + " LIKE '%<face %id=\"o2_\"%' "
                        + "OR " + "msg_body" + " LIKE '%<face %id=\"o3_\"%'",
                new String[0], null);
        messageList = this.cursorToList(c);
        this.closeCursor(c);
        if (messageList == null) {
            return;
        }

        for (MessageChat message : messageList) {
            this.deleteById(message.getMsgId());
        }
    }

    public void updateSMsgId2(final long msgId, final long id) {
        final ContentValues values = new ContentValues();
        values.put("s_msg_id_2", id);
        // msgId here is the row _id; the boolean from updateByKey is only logged, not returned.
        boolean r = this.updateByKey(values, "_id", msgId + "");
        LogUtil.d(TAG, "DEBUGRECALLMSG::updateSMsgId2 " + r);
    }

    public MessageChat findByKeys(long msgKeyOne, long groupId) {
        // Returns the first row whose msg_key_one and group match.
        return (MessageChat) findOneWhere(
                "msg_key_one" + "=? and " + "opposite_owner"
                        + "=?",
                new String[]{String.valueOf(msgKeyOne), String.valueOf(groupId)}
        );
    }

    /**
     * 获取聊天记录
     */
    public List<MessageChat> getByKeys(long msgKeyOne, long uid) {
        // Returns every row of the group with this msg_key_one. uid is compared with
        // opposite_owner, and no order is given.
        return findList("msg_key_one" + "=? and " + "opposite_owner" + "=?",
                new String[]{String.valueOf(msgKeyOne), String.valueOf(uid)},
                null);
    }

    /**
     * 取得消息key
     *
     * @param descending true ? desc : asc
     * @param msgKeyOne  起始msgKeyOne
     * @param subId      起始subId
     * @param cutCount   起始cutCount
     * @param count      数量
     */
    private List<MessageKey> queryMessageKeys(long gid, boolean descending,
                                              long msgKeyOne, int subId, int cutCount, int count) {

        // Only source types 0, 7 and 8 are included. The three OR branches form a strict
        // lexicographic comparison on (msg_key_one, msg_sub_id, cut_count): below the start tuple
        // when descending, above it otherwise.
        StringBuilder sbSelection = new StringBuilder();
        sbSelection
                // 所要查询的群 id
                .append("opposite_owner").append("=? and ")
                .append("(system_msg_type").append("=0 or ")
                .append("system_msg_type").append("=7 or ")
                .append("system_msg_type").append("=8) and ")
                // msgKeyOne 不同的 key
                .append("((msg_key_one").append(descending ? "<?" : ">?").append(") or ")
                // msgKeyOne 相同，subId 不同的 key
                .append("(msg_key_one").append("=? and ")
                .append("msg_sub_id").append(descending ? "<?" : ">?").append(") or ")
                // msgKeyOne, subId 相同，cutCount 不同的 key
                .append("(msg_key_one").append(" =? and ")
                .append("msg_sub_id").append("=? and ")
                .append("cut_count").append(descending ? "<?" : ">?").append("))");

        // Seven arguments in placeholder order: the group id, then msgKeyOne for the first branch,
        // msgKeyOne and subId for the second, and msgKeyOne, subId and cutCount for the third.
        String selectionArgs[] = new String[]{
                Long.toString(gid),
                Long.toString(msgKeyOne),
                Long.toString(msgKeyOne),
                Long.toString(subId),
                Long.toString(msgKeyOne),
                Long.toString(subId),
                Long.toString(cutCount)
        };

        String orderBy = "msg_key_one" + (descending ? " desc, " : " asc, ")
                + "msg_sub_id" + (descending ? " desc, " : " asc, ")
                + "cut_count" + (descending ? " desc, " : " asc, ")
                + "_id" + (descending ? " desc" : " asc");

        // count goes straight into LIMIT, so 0 returns no rows.
        String limit = Integer.toString(count);

        // Only msg_key_one and s_msg_id_2 are read, so the resulting MessageKey objects never get
        // subId or cutCount.
        Cursor c = queryOrderAndLimit(
                new String[]{
                        "msg_key_one",
                        "s_msg_id_2",
                },
                sbSelection.toString(),
                selectionArgs,
                orderBy,
                limit
        );
        if (c != null) {
            List<MessageKey> messageKeyList = new ArrayList<MessageKey>();
            // Descending results are copied in query order.
            if (descending) {
                if (c.moveToFirst()) {
                    do {
                        MessageKey messageKey = new MessageKey();
                        messageKey.basementId = c.getLong(0);
                        messageKey.msgId2 = c.getLong(1);
                        messageKeyList.add(messageKey);
                    } while (c.moveToNext());
                }
            } else {
                // 升序查询时倒序读取
                if (c.moveToLast()) {
                    // Reading the ascending result from the end keeps the nearest keys chosen by
                    // LIMIT but returns them highest first, matching the descending branch. For
                    // example, from (100, 0, 0) with count 2, the query picks (100, 1, 0) and
                    // (101, 0, 0), and the list holds 101 then 100.
                    do {
                        MessageKey messageKey = new MessageKey();
                        messageKey.basementId = c.getLong(0);
                        messageKey.msgId2 = c.getLong(1);
                        messageKeyList.add(messageKey);
                    } while (c.moveToPrevious());
                }
            }
            c.close();

            return messageKeyList;
        } else {
            // A null cursor gives an immutable empty list.
            return Collections.emptyList();
        }

    }

    /**
     * 查询 messages
     */
    private List<MessageChat> queryMessages(long groupId, boolean descending, long minMsgKeyOne, int minMsgKeyTwo, int minCutCount, long maxMsgKeyOne, int maxMsgKeyTwo, int maxCutCount, int count) {

        // Builds a two-sided range in which only one side compares the whole tuple. When
        // descending, msg_key_one must be at least minMsgKeyOne and the tuple strictly below the
        // max tuple; otherwise the tuple must be strictly above the min tuple and msg_key_one at
        // most maxMsgKeyOne. Unlike queryMessageKeys, there is no filter on system_msg_type.
        StringBuilder sbSelection = new StringBuilder();
        sbSelection
                // 所要查询的对象 id
                .append("opposite_owner").append("=? and (")
                .append("msg_key_one");
        if (descending) {
            sbSelection.append(">=?");
        } else {
            // Ascending example with a min tuple of (100, 0, 2): (100, 0, 3) and (100, 1, 0) pass,
            // (100, 0, 2) does not.
            sbSelection.append(">?");
            // 查询 msg_key_one 一样，但是 sub_id 大于指定值的 key
            sbSelection.append(" or (" + "msg_key_one")
                    .append("=? and ")
                    .append("msg_sub_id").append(">?) or (")
                    // 查询 msg_key_one 一样，sub_id 一样，但是 cutCount 大于指定值的 key
                    .append("msg_key_one")
                    .append("=? and ")
                    .append("msg_sub_id").append("=? and ")
                    .append("cut_count").append(">?)");
        }

        sbSelection.append(") and (")
                .append("msg_key_one");
        if (descending) {
            // Descending example with a max tuple of (100, 1, 0): (100, 0, 9) and (99, 5, 5) pass,
            // (100, 1, 0) does not.
            sbSelection.append("<?");
            // 查询 msg_key_one 一样，但是 sub_id 小于指定值的 key
            sbSelection.append(" or (" + "msg_key_one")
                    .append("=? and ")
                    .append("msg_sub_id").append("<?) or (")
                    // 查询 msg_key_one 一样，sub_id 一样，但是 cutCount 小于指定值的 key
                    .append("msg_key_one")
                    .append("=? and ")
                    .append("msg_sub_id").append("=? and ")
                    .append("cut_count").append("<?)");
        } else {
            sbSelection.append("<=?");
        }
        sbSelection.append(")");

        String selectionArgs[];
        // Each array follows its own branch's placeholder order: the group id, then the value for
        // the single comparison and the three-branch values in the order they appear in the SQL.
        if (descending) {
            selectionArgs = new String[]{
                    Long.toString(groupId),
                    Long.toString(minMsgKeyOne),
                    Long.toString(maxMsgKeyOne),
                    Long.toString(maxMsgKeyOne),
                    Long.toString(maxMsgKeyTwo),
                    Long.toString(maxMsgKeyOne),
                    Long.toString(maxMsgKeyTwo),
                    Long.toString(maxCutCount)
            };
        } else {
            selectionArgs = new String[]{
                    Long.toString(groupId),
                    Long.toString(minMsgKeyOne),
                    Long.toString(minMsgKeyOne),
                    Long.toString(minMsgKeyTwo),
                    Long.toString(minMsgKeyOne),
                    Long.toString(minMsgKeyTwo),
                    Long.toString(minCutCount),
                    Long.toString(maxMsgKeyOne)
            };
        }


        // Rows with an equal tuple are ordered by _id in the same direction.
        String orderBy = "msg_key_one" + (descending ? " desc, " : " asc, ")
                + "msg_sub_id" + (descending ? " desc, " : " asc, ")
                + "cut_count" + (descending ? " desc, " : " asc, ")
                + "_id" + (descending ? " desc" : " asc");

        String limit = Integer.toString(count);

        // findListOrdered receives the WHERE text, its eight arguments, the order and the limit.
        List<MessageChat> list = findListOrdered(
                sbSelection.toString(),
                selectionArgs,
                orderBy,
                limit
        );
        return list;
    }
}
