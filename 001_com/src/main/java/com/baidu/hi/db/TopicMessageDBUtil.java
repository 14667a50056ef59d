/*
 * Reads and writes topic chat messages in the "topic_message" table of a per-user SQLCipher
 * database, using the SQL helpers inherited from CipherDBUtil. buildContentValues and parseMessage
 * map a MessageChat to and from a row, and the base-class hooks fromCursor and toContentValues
 * both route through them. The paging and counting queries treat (msg_key_one, msg_sub_id,
 * cut_count, _id) as a message's position and select rows strictly before or after a given
 * position. The fix and remove methods look for rows whose display text or body matches fixed
 * notice texts, then re-parse and rewrite each row by _id, or delete it. Instances are cached per
 * user id in the base class's shared map.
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
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.utils.VoiceBodyParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Supplies the table name, the column list and the row mapping; the queries themselves run through
 * inherited helpers such as updateWhere, findList and queryOrderAndLimit.
 */
public class TopicMessageDBUtil extends CipherDBUtil {
    /**
     * Projection for getMessageSummaries, which reads each column by name, so the order of this
     * array does not matter.
     */
    private static final String[] summaryColumns = {"base_msg_id", "msg_id", "msg_sub_id", "opposite_uid", "msg_ctime", "opposite_owner", "cut_count"};

    /**
     * Base-class hook that turns the cursor's current row into a MessageChat by calling
     * parseMessage.
     */
    @Override
    public Object fromCursor(Cursor cursor) { return parseMessage(cursor); }

    @Override
    protected String getTableName() { return "topic_message"; }

    /**
     * An entity that is not a MessageChat fails the cast with ClassCastException.
     */
    @Override
    public ContentValues toContentValues(final Object entity) {
        return buildContentValues((MessageChat) entity);
    }

    /**
     * Returns the instance for the signed-in user, or null when the user id is null or empty. Each
     * user id gets its own instance under the key "<userId>_TopicMessageDBUtil", so different
     * accounts never share one.
     */
    public static TopicMessageDBUtil getInstance() {
        TopicMessageDBUtil dbUtil = null;
        String userId = AccountManager.getInstance().getUserId();
        if (userId != null && !userId.isEmpty()) {
            String key = userId + "_" + "TopicMessageDBUtil";
            dbUtil = (TopicMessageDBUtil) CipherDBUtil.dbUtilMap.get(key);
            if (dbUtil == null) {
                synchronized (TopicMessageDBUtil.class) {
                    // The second lookup inside the lock stops two threads that both missed the
                    // first check from creating two instances for the same user.
                    dbUtil = (TopicMessageDBUtil) CipherDBUtil.dbUtilMap.get(key);
                    if (dbUtil == null) {
                        dbUtil = new TopicMessageDBUtil(userId);
                        CipherDBUtil.dbUtilMap.put(key, dbUtil);
                    }
                }
            }
        }
        CipherDBUtil.noOp(dbUtil, userId, "TopicMessageDBUtil");
        return dbUtil;
    }

    private TopicMessageDBUtil(String userId) {
        super(userId);
    }

    /**
     * Stores the value as a string in the named column of the row with this _id; the column name
     * goes into the ContentValues exactly as given.
     */
    public boolean updateColumn(final long msgId, final String columnName, final String value) {
        final ContentValues cv = new ContentValues();
        cv.put(columnName, value);
        return updateById(msgId, cv);
    }

    /**
     * The passed status is never stored itself: 5 writes 6, and every other value writes 0. For
     * example, 5 gives 6 and 3 gives 0.
     */
    public boolean updateSentStatus(final long msgId, final int sentStatus) {
        final ContentValues cv = new ContentValues();
        if (sentStatus == 5) {
            cv.put("sent_status", 6);
        } else {
            cv.put("sent_status", 0);
        }
        return updateByKey(cv, "_id", "" + msgId);
    }

    public boolean updateById(final long msgId, final ContentValues cv) {
        return updateWhere(cv, "_id=? ", new String[]{String.valueOf(msgId)});
    }

    /**
     * Rewrites the whole row of the given id from the message.
     */
    public boolean updateMessage(MessageChat message, long id) {
        // buildContentValues puts every mapped column, so any field not set on the message
        // overwrites the stored value of this row.
        return updateById(id, toContentValues(message));
    }

    /**
     * Deletes the rows that match each (msg_key_one, opposite_owner) pair. The key list is passed
     * first, matching the placeholder order of the clause.
     */
    public boolean deleteByKeyPairs(final List<Long> msgKeyOnes, final List<Long> ownerIds) {
        return deleteByIdPairs("msg_key_one=? and opposite_owner=?", msgKeyOnes, ownerIds);
    }

    /**
     * For each owner, deletes all of its rows whose msg_key_one is at or below the paired key.
     * Here the owner list comes first, matching this clause's placeholder order.
     */
    public boolean deleteUpToKey(final List<Long> msgKeyOnes, final List<Long> ownerIds) {
        return deleteByIdPairs("opposite_owner=? and msg_key_one<=? ", ownerIds, msgKeyOnes);
    }

    /**
     * Uses the ascending branch of queryMessages: up to size rows strictly after (keyOne, sub,
     * cut) whose msg_key_one is no greater than keyTwo, nearest first. lowerSub and lowerCut are 0
     * and that branch does not read them.
     */
    public List<MessageChat> getOlderMessages(final long ownerId, final long keyOne, final int sub, final int cut, final long keyTwo, final int size) {
        return queryMessages(ownerId, false, keyOne, sub, cut, keyTwo, 0, 0, size);
    }

    /**
     * Uses the descending branch: up to size rows whose msg_key_one is at least keyOne and that
     * lie strictly before (keyTwo, sub, cut), nearest first. The first sub and cut slots are 0 and
     * that branch does not read them.
     */
    public List<MessageChat> getNewerMessages(final long ownerId, final long keyOne, final long keyTwo, final int sub, final int cut, final int size) {
        return queryMessages(ownerId, true, keyOne, 0, 0, keyTwo, sub, cut, size);
    }

    /**
     * Builds a range over the position (msg_key_one, msg_sub_id, cut_count). One side is a strict
     * tuple comparison and the other is a plain bound on msg_key_one alone. When up is false,
     * (keyOne, sub, cut) is the strict lower bound and lowerKeyTwo caps the key. When up is true,
     * keyOne is an inclusive floor and (lowerKeyTwo, lowerSub, lowerCut) is the strict ceiling.
     */
    private List<MessageChat> queryMessages(final long ownerId, final boolean up, final long keyOne, final int sub, final int cut, final long lowerKeyTwo, final int lowerSub, final int lowerCut, final int size) {
        final StringBuilder selection = new StringBuilder();
        selection.append("opposite_owner").append("=? and (").append("msg_key_one");
        if (up) {
            selection.append(">=?");
        } else {
            // Tuple "greater than" written out: a larger key, or the same key with a larger sub
            // id, or the same key and sub id with a larger cut count. With (100, 2, 1), the rows
            // (100, 2, 3) and (100, 3, 0) match, but (100, 2, 1) does not.
            selection.append(">?").append(" or (").append("msg_key_one").append("=? and ").append("msg_sub_id").append(">?)").append(" or (").append("msg_key_one").append("=? and ").append("msg_sub_id").append("=? and ").append("cut_count").append(">?)");
        }
        selection.append(") and (").append("msg_key_one");
        if (up) {
            // Mirror of the tuple comparison using "less than", so the row at exactly
            // (lowerKeyTwo, lowerSub, lowerCut) is excluded.
            selection.append("<?").append(" or (").append("msg_key_one").append("=? and ").append("msg_sub_id").append("<?)").append(" or (").append("msg_key_one").append("=? and ").append("msg_sub_id").append("=? and ").append("cut_count").append("<?)");
        } else {
            selection.append("<=?");
        }
        selection.append(")");
        // Both branches use eight placeholders: the owner, one for the plain bound and six for the
        // tuple comparison. The array length and the fill order below must change whenever the
        // clause does.
        final String[] selectionArgs = new String[8];
        selectionArgs[0] = Long.toString(ownerId);
        if (up) {
            selectionArgs[1] = Long.toString(keyOne);
            selectionArgs[2] = Long.toString(lowerKeyTwo);
            selectionArgs[3] = Long.toString(lowerKeyTwo);
            selectionArgs[4] = Long.toString(lowerSub);
            selectionArgs[5] = Long.toString(lowerKeyTwo);
            selectionArgs[6] = Long.toString(lowerSub);
            selectionArgs[7] = Long.toString(lowerCut);
        } else {
            selectionArgs[1] = Long.toString(keyOne);
            selectionArgs[2] = Long.toString(keyOne);
            selectionArgs[3] = Long.toString(sub);
            selectionArgs[4] = Long.toString(keyOne);
            selectionArgs[5] = Long.toString(sub);
            selectionArgs[6] = Long.toString(cut);
            selectionArgs[7] = Long.toString(lowerKeyTwo);
        }
        final StringBuilder order = new StringBuilder();
        // Descending when up is true and ascending otherwise, so that under the row limit the size
        // rows nearest the strict bound are kept; _id breaks ties between rows at equal positions.
        order.append("msg_key_one").append(up ? " desc, " : " asc, ").append("msg_sub_id").append(up ? " desc, " : " asc, ").append("cut_count").append(up ? " desc, " : " asc, ").append("_id").append(up ? " desc" : " asc");
        return findListOrdered(selection.toString(), selectionArgs, order.toString(), Integer.toString(size));
    }

    public List<MessageKey> getOlderKeyPairs(final long ownerId, final long keyOne, final int sub, final int cut, final int size) {
        return queryKeyPairs(ownerId, false, keyOne, sub, cut, size);
    }

    public List<MessageKey> getNewerKeyPairs(final long ownerId, final long keyOne, final int sub, final int cut, final int size) {
        return queryKeyPairs(ownerId, true, keyOne, sub, cut, size);
    }

    /**
     * Returns (msg_key_one, s_msg_id_2) pairs for rows whose system_msg_type is 0, 7 or 8 and
     * whose position is strictly before (up) or strictly after (not up) the given one, with no
     * bound on the other side. Both branches yield the list in descending position order.
     */
    private List<MessageKey> queryKeyPairs(final long ownerId, final boolean up, final long keyOne, final int sub, final int cut, final int size) {
        final StringBuilder selection = new StringBuilder();
        selection.append("opposite_owner").append("=? and (").append("system_msg_type").append("=0 or ").append("system_msg_type").append("=7 or ").append("system_msg_type").append("=8) and ((").append("msg_key_one");
        if (up) {
            selection.append("<?");
        } else {
            selection.append(">?");
        }
        selection.append(") or (").append("msg_key_one").append("=? and ").append("msg_sub_id");
        if (up) {
            selection.append("<?");
        } else {
            selection.append(">?");
        }
        selection.append(") or (").append("msg_key_one").append(" =? and ").append("msg_sub_id").append("=? and ").append("cut_count");
        if (up) {
            selection.append("<?");
        } else {
            selection.append(">?");
        }
        selection.append("))");
        // Seven placeholders in the clause: the owner, then keyOne for the first term, keyOne and
        // sub for the second, and keyOne, sub and cut for the third.
        final String[] selectionArgs = new String[7];
        selectionArgs[0] = Long.toString(ownerId);
        selectionArgs[1] = Long.toString(keyOne);
        selectionArgs[2] = Long.toString(keyOne);
        selectionArgs[3] = Long.toString(sub);
        selectionArgs[4] = Long.toString(keyOne);
        selectionArgs[5] = Long.toString(sub);
        selectionArgs[6] = Long.toString(cut);
        final StringBuilder order = new StringBuilder();
        order.append("msg_key_one").append(up ? " desc, " : " asc, ").append("msg_sub_id").append(up ? " desc, " : " asc, ").append("cut_count").append(up ? " desc, " : " asc, ").append("_id").append(up ? " desc" : " asc");
        final Cursor cursor = queryOrderAndLimit(new String[]{"msg_key_one", "s_msg_id_2"}, selection.toString(), selectionArgs, order.toString(), Integer.toString(size));
        // A null cursor gives the immutable empty list, so callers must not add to the result in
        // that case.
        if (cursor == null) {
            return Collections.emptyList();
        }
        final List<MessageKey> keys = new ArrayList<MessageKey>();
        if (up) {
            // The up query is already sorted descending, so its rows are read front to back.
            if (cursor.moveToFirst()) {
                do {
                    final MessageKey key = new MessageKey();
                    key.basementId = cursor.getLong(0);
                    key.msgId2 = cursor.getLong(1);
                    keys.add(key);
                } while (cursor.moveToNext());
            }
        } else if (cursor.moveToLast()) {
            // ascending query: walk backwards so the result is newest first
            do {
                final MessageKey key = new MessageKey();
                key.basementId = cursor.getLong(0);
                key.msgId2 = cursor.getLong(1);
                keys.add(key);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return keys;
    }

    /**
     * Builds light MessageChat objects from the summaryColumns values for one owner and msg_type,
     * in the order the cursor returns them; msg_ctime goes into the server time text. A null
     * cursor returns the immutable empty list; otherwise a new ArrayList is returned.
     */
    public List<MessageChat> getMessageSummaries(final long ownerId, final int msgType) {
        final List<MessageChat> summaries = new ArrayList<MessageChat>();
        final Cursor cursor = queryColumns(summaryColumns, "opposite_owner=? and msg_type=? ", new String[]{"" + ownerId, "" + msgType});
        if (cursor == null) {
            return Collections.emptyList();
        }
        while (cursor.moveToNext()) {
            final MessageChat msg = new MessageChat();
            msg.setMsgType(msgType);
            msg.setGroupId(ownerId);
            msg.setBaseMessageId(cursor.getLong(cursor.getColumnIndex("base_msg_id")));
            msg.setMessageId(cursor.getLong(cursor.getColumnIndex("msg_id")));
            msg.setSubId(cursor.getInt(cursor.getColumnIndex("msg_sub_id")));
            msg.setOppositeUid(cursor.getLong(cursor.getColumnIndex("opposite_uid")));
            msg.setServerTimeText(cursor.getString(cursor.getColumnIndex("msg_ctime")));
            msg.setGroupId(cursor.getLong(cursor.getColumnIndex("opposite_owner")));
            msg.setCutCount(cursor.getInt(cursor.getColumnIndex("cut_count")));
            summaries.add(msg);
        }
        cursor.close();
        return summaries;
    }

    /**
     * Returns the owner's rows with has_pic 1, msg_type 6 and a sent_status other than 7, lowest
     * position first; buildContentValues sets has_pic from isImageShareKind. If converting the
     * cursor throws, the stack trace is printed and null is returned, so callers must handle null.
     */
    public List<MessageChat> getPicMessages(final long owner) {
        final Cursor cursor = this.queryRaw("select * from topic_message where opposite_owner= ? and sent_status<> 7 and msg_type = 6 and has_pic=1 order by msg_key_one,msg_sub_id,cut_count", new String[]{owner + ""});
        List<MessageChat> rv = null;
        try {
            rv = this.cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }
        return rv;
    }

    /**
     * Stores s_msg_id_2 for the row with this _id; the update result is only logged, not returned.
     */
    public void updateSecondaryMsgId(long msgId, long sMsgId2) {
        ContentValues cv = new ContentValues();
        cv.put("s_msg_id_2", sMsgId2);
        boolean res = updateByKey(cv, "_id", "" + msgId);
        LogUtil.d("TopicMessageDBUtil", "DEBUGRECALLMSG::updateSMsgId2 " + res);
    }

    /**
     * Returns the highest msg_key_one among the owner's rows whose opposite_uid is the current
     * account's imid and whose in_out is 1. Returns 0 when there is no such row or the cursor is
     * null.
     */
    public long getLatestIncomingKey(final long ownerId) {
        final String owner = ownerId + "";
        final String peer = AccountManager.getInstance().getCurrentAccount().imid + "";
        final Cursor cursor = queryOrderAndLimit(new String[]{"msg_key_one"}, "opposite_owner=? and opposite_uid=? and in_out=1 ", new String[]{owner, peer}, "msg_key_one desc,msg_sub_id desc,cut_count desc,_id desc ", Integer.toString(1));
        long keyOne = 0L;
        if (cursor != null && cursor.moveToFirst()) {
            keyOne = cursor.getLong(0);
        }
        this.closeCursor(cursor);
        return keyOne;
    }

    /**
     * Reads the position columns of one row, looked up by _id, into a MessageKey, with basementId
     * holding msg_key_one. Returns null when the cursor is null or the row does not exist.
     */
    public MessageKey getKeyPairById(long msgId) {
        MessageKey key = null;
        final Cursor cursor = queryOrderAndLimit(new String[]{"msg_key_one", "s_msg_id_2", "msg_sub_id", "cut_count"}, "_id=?", new String[]{Long.toString(msgId)}, null, Integer.toString(1));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                key = new MessageKey();
                key.basementId = cursor.getLong(0);
                key.msgId2 = cursor.getLong(1);
                key.subId = cursor.getInt(2);
                key.cutCount = cursor.getInt(3);
            }
            cursor.close();
        }
        return key;
    }

    /**
     * Matches one row on eight columns. messageKind is compared with msg_type and followUid with
     * msg_ctime, the same columns that buildContentValues fills from getMsgType and
     * getFollowUidText.
     */
    public MessageChat findMessage(long baseMsgId, long msgId, int sub, long peerUid, String followUid, long groupId, int cutCount, int messageKind) {
        final String selection = "base_msg_id=? and msg_id=? and msg_type=? and msg_sub_id=? and opposite_uid=? and cut_count=? and msg_ctime=? and opposite_owner=? ";
        final String[] selectionArgs = new String[8];
        selectionArgs[0] = "" + baseMsgId;
        selectionArgs[1] = "" + msgId;
        selectionArgs[2] = "" + messageKind;
        selectionArgs[3] = "" + sub;
        selectionArgs[4] = "" + peerUid;
        selectionArgs[5] = "" + cutCount;
        selectionArgs[6] = followUid;
        selectionArgs[7] = "" + groupId;
        return (MessageChat) this.findOneWhere(selection, selectionArgs);
    }

    /**
     * Fetches at most one _id and returns true if the cursor holds a row. The cursor is closed on
     * both paths, and a null cursor yields false.
     */
    public boolean existsSystemMessage(long ownerId, long msgKeyOne, int systemMsgType) {
        String owner = ownerId + "";
        String key = msgKeyOne + "";
        String sysType = systemMsgType + "";
        Cursor cursor = queryOrderAndLimit(new String[]{"_id"}, "opposite_owner=? and msg_key_one=? and system_msg_type=? ", new String[]{owner, key, sysType}, null, Integer.toString(1));
        if (cursor != null && cursor.getCount() > 0) {
            closeCursor(cursor);
            return true;
        } else {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Counts the owner's rows with this key by fetching their _id values; 0 when the cursor is
     * null. The parameters arrive as (key, owner), while the placeholders are filled owner first.
     */
    public int countMessagesByKey(final long msgOne, final long ownerId) {
        int res = 0;
        final Cursor cursor = queryColumns(new String[]{"_id"}, "opposite_owner=? and msg_key_one=?", new String[]{ownerId + "", msgOne + ""});
        if (cursor != null) {
            res = cursor.getCount();
        }
        this.closeCursor(cursor);
        return res;
    }

    public int countNewerMessages(final long ownerId, final long msgKeyOne) {
        int res = 0;
        final StringBuilder selection = new StringBuilder();
        // Counts the owner's rows that have system_msg_type 0 and a msg_key_one strictly greater
        // than the given key. The values are written into the clause text and no arguments are
        // passed; the sort order has no effect on the count.
        selection.append("opposite_owner='").append(ownerId).append("' and ").append("msg_key_one").append(">'").append(msgKeyOne).append("' and ").append("system_msg_type").append("='").append(0).append("'");
        final Cursor cursor = queryWhere(selection.toString(), null, "msg_key_one desc,msg_sub_id desc, cut_count desc, _id desc ");
        if (cursor != null) {
            res = cursor.getCount();
        }
        this.closeCursor(cursor);
        return res;
    }

    /**
     * Every row of the owner with this key gets the new display text and display type, so rows
     * that share the key but differ in cut_count are updated together. Returns the updateWhere
     * result.
     */
    public boolean updateRecalledMsg(long msgKeyOne, String displayMsg, int msgType, long ownerId) {
        final String selection = "msg_key_one=? and opposite_owner=?";
        final ContentValues cv = new ContentValues();
        cv.put("display_msg", displayMsg);
        cv.put("display_msg_type", msgType);
        LogUtil.i("TopicMessageDBUtil", "updateRecalledMsg::");
        return updateWhere(cv, selection, new String[]{String.valueOf(msgKeyOne), String.valueOf(ownerId)});
    }

    /**
     * For each message, deletes the rows with the same opposite_uid, display_msg_type 52, and a
     * body that begins with a booth_card_file tag carrying that message's extra as task_id. A null
     * list does nothing; an empty list still calls deleteWithArgs with no argument sets.
     */
    public void removeBoothCards(List<MessageChat> messageChats) {
        if (messageChats != null) {
            List<String[]> allArgs = new ArrayList<String[]>();
            for (MessageChat message : messageChats) {
                String[] args = new String[2];
                args[0] = "" + message.getOppositeUid();
                // The only % is at the end, so the body must start with exactly this prefix,
                // including the space after the closing quote. parseMessage sets extra from the
                // task id of rows it decodes as BoothCard.
                String taskStr = "<booth_card_file task_id=\"" + message.extra + "\" " + "%";
                args[1] = taskStr;
                allArgs.add(args);
            }
            final String selection = "opposite_uid=? and display_msg_type=52 and msg_body like ? ";
            deleteWithArgs(selection, allArgs);
            LogUtil.D("TopicMessageDBUtil","---removeBoothCardByTaskId---"+allArgs.size());
        }
    }

    /**
     * Repairs rows whose display_msg contains either fixed voice-call notice, and touches only
     * msg_type 6 rows. An empty body, or a body with no parsable call state, deletes the row.
     * Otherwise display_msg, msg_body, display_msg_type and system_msg_type are rewritten by _id.
     */
    public void fixVoiceCallMessages() {
        Cursor cursor = queryWhere("display_msg like '%我发起了网络电话，暂时仅支持手机端，请在手机端升级最新版本%' or display_msg like '%Internet calling is availavble for mobile devices only, please upgrade the version%' ", new String[0], null);
        List<MessageChat> messageChatList = cursorToList(cursor);
        closeCursor(cursor);
        if (messageChatList != null) {
            for (MessageChat msg : messageChatList) {
                if (msg.getMsgType() == 6) {
                    if (!TextUtils.isEmpty(msg.getMsgBody())) {
                        final String body = msg.getMsgBody();
                        final String callState = VoiceBodyParser.parseCallState(body);
                        if (!TextUtils.isEmpty(callState)) {
                            // The state is split on "-", and its leading digit picks the body
                            // form. A state starting with 3 or 5 keeps one part, a state starting
                            // with 4 appends the third part, and any other digit leaves the body
                            // as stored. For example, "4a-4b-12" on an in_out row gives display
                            // "4a" and body "4a-12"; on any other row it gives display "4b" and
                            // body "4b-12".
                            final String[] callStates = callState.split("-");
                            final boolean cancelOrRefused = callState.startsWith(String.valueOf(3));
                            final boolean timeOutForCall = callState.startsWith(String.valueOf(5));
                            final boolean countForCall = callState.startsWith(String.valueOf(4));
                            // Source type 8 is set for every parsed state. A state with fewer than
                            // three parts still gets system_msg_type 8 written, while its display
                            // text, body and kind are written back with their loaded values.
                            msg.setSourceType(8);
                            if (callStates.length >= 3) {
                                // In_out rows take kind 39 and the first part; all other rows take
                                // kind 40 and the second part.
                                if (msg.isInOut()) {
                                    msg.setSentStatus(1);
                                    msg.setMessageKind(39);
                                    msg.setDisplayMsg(callStates[0]);
                                    if (cancelOrRefused || timeOutForCall) {
                                        msg.setMsgBody(callStates[0]);
                                    } else if (countForCall) {
                                        msg.setMsgBody(callStates[0] + "-" + callStates[2]);
                                    }
                                } else {
                                    msg.setSentStatus(-1);
                                    msg.setMessageKind(40);
                                    msg.setDisplayMsg(callStates[1]);
                                    if (cancelOrRefused || timeOutForCall) {
                                        msg.setMsgBody(callStates[1]);
                                    } else if (countForCall) {
                                        msg.setMsgBody(callStates[1] + "-" + callStates[2]);
                                    }
                                }
                            }
                            final ContentValues cv = new ContentValues();
                            cv.put("display_msg", msg.getDisplayMsg());
                            cv.put("msg_body", msg.getMsgBody());
                            cv.put("display_msg_type", msg.getMessageKind());
                            cv.put("system_msg_type", msg.getSourceType());
                            updateWhere(cv, " _id=? ", new String[]{msg.getMsgId() + ""});
                        } else {
                            deleteById(msg.getMsgId());
                        }
                    } else {
                        deleteById(msg.getMsgId());
                    }
                }
            }
        }
    }

    /**
     * Same repair pattern for to-do notices: six exact display texts (three notices, each with and
     * without a trailing newline) plus one contained phrase. A msg_type 6 row whose body parses to
     * an OATask with a non-empty title gets a "[conv_todo]:title" display and kind 34 (in_out) or
     * 33; any other msg_type 6 row is deleted.
     */
    public void fixTodoMessages() {
        Cursor cursor = queryWhere("display_msg like '%创建了一条新待办，请安装新版本查看。%' or display_msg=? or display_msg=? or display_msg=? or display_msg=? or display_msg=? or display_msg=? ", new String[]{"你有一条新待办，请下载安装新版本。http://im.example/upgrade/", "你有一个班车提醒，请下载安装新版本。http://im.example/upgrade/", "你有一个待办提醒，请下载安装新版本。http://im.example/upgrade/", "你有一条新待办，请下载安装新版本。http://im.example/upgrade/\n", "你有一个班车提醒，请下载安装新版本。http://im.example/upgrade/\n", "你有一个待办提醒，请下载安装新版本。http://im.example/upgrade/\n"}, null);
        List<MessageChat> messageChatList = cursorToList(cursor);
        closeCursor(cursor);
        if (messageChatList != null) {
            for (MessageChat msg : messageChatList) {
                if (msg.getMsgType() == 6) {
                    if (!TextUtils.isEmpty(msg.getMsgBody())) {
                        final String body = msg.getMsgBody();
                        final OATask oaTask = OATask.parseFromXml(body);
                        if (!TextUtils.isEmpty(oaTask.title)) {
                            if (msg.isInOut()) {
                                msg.setDisplayMsg("[" + HiApplication.context.getResources().getString(R.string.conv_todo) + "]:" + oaTask.title);
                                msg.setMessageKind(34);
                            } else {
                                msg.setDisplayMsg("[" + HiApplication.context.getResources().getString(R.string.conv_todo) + "]:" + oaTask.title);
                                msg.setMessageKind(33);
                            }
                            // msg_body is written back unchanged. Only the display text and the
                            // kind change, and kinds 33 and 34 make parseMessage decode the body
                            // as an OATask.
                            final ContentValues cv = new ContentValues();
                            cv.put("display_msg", msg.getDisplayMsg());
                            cv.put("msg_body", body);
                            cv.put("display_msg_type", msg.getMessageKind());
                            updateWhere(cv, " _id=? ", new String[]{msg.getMsgId() + ""});
                        } else {
                            deleteById(msg.getMsgId());
                        }
                    } else {
                        deleteById(msg.getMsgId());
                    }
                }
            }
        }
    }

    /**
     * Same pattern for file-share notices. The four LIKE patterns cover the http and https link,
     * each with plain quotes and with a backslash before each quote. A body that parses to an
     * FShareFile with a file name gets the conv_fshare text plus that name and kind 38 (in_out) or
     * 37, which parseMessage maps back to an FShareFile; otherwise the row is deleted.
     */
    public void fixFileShareMessages() {
        Cursor cursor = queryWhere("display_msg like '%，请下载新版桌面端查看。点击<a href=\"http://im.example/upgrade?t=groupfile\">http://im.example/upgrade?t=groupfile</a>%' or display_msg like '%，请下载新版桌面端查看。点击<a href=\\\"http://im.example/upgrade?t=groupfile\\\">http://im.example/upgrade?t=groupfile</a>%'  or display_msg like '%，请下载新版桌面端查看。点击<a href=\"https://im.example/upgrade?t=groupfile\">https://im.example/upgrade?t=groupfile</a>%' or display_msg like '%，请下载新版桌面端查看。点击<a href=\\\"https://im.example/upgrade?t=groupfile\\\">https://im.example/upgrade?t=groupfile</a>%' ", new String[0], null);
        List<MessageChat> messageChatList = cursorToList(cursor);
        closeCursor(cursor);
        if (messageChatList != null) {
            for (MessageChat msg : messageChatList) {
                if (msg.getMsgType() == 6) {
                    if (!TextUtils.isEmpty(msg.getMsgBody())) {
                        final String body = msg.getMsgBody();
                        final FShareFile fileShare = FShareFile.parseXml(body);
                        if (fileShare != null && !TextUtils.isEmpty(fileShare.fileName)) {
                            if (msg.isInOut()) {
                                msg.setDisplayMsg(HiApplication.context.getResources().getString(R.string.conv_fshare) + fileShare.fileName);
                                msg.setMessageKind(38);
                            } else {
                                msg.setDisplayMsg(HiApplication.context.getResources().getString(R.string.conv_fshare) + fileShare.fileName);
                                msg.setMessageKind(37);
                            }
                            final ContentValues cv = new ContentValues();
                            cv.put("display_msg", msg.getDisplayMsg());
                            cv.put("msg_body", body);
                            cv.put("display_msg_type", msg.getMessageKind());
                            updateWhere(cv, " _id=? ", new String[]{msg.getMsgId() + ""});
                        } else {
                            deleteById(msg.getMsgId());
                        }
                    } else {
                        deleteById(msg.getMsgId());
                    }
                }
            }
        }
    }

    /**
     * Deletes, one _id at a time, every row whose display_msg contains either video marker text,
     * whatever its msg_type.
     */
    public void removeVideoUpgradeMessages() {
        Cursor cursor = queryWhere("display_msg like '%http://im.example/upgrade?t=video%'  OR display_msg like '%https://im.example/upgrade?t=video%' ", new String[0], null);
        List<MessageChat> messageChatList = cursorToList(cursor);
        closeCursor(cursor);
        if (messageChatList != null) {
            for (MessageChat msg : messageChatList) {
                deleteById(msg.getMsgId());
            }
        }
    }

    /**
     * Same per-row deletion for the luckymoney marker in display_msg; the pattern leaves out the
     * scheme, so it matches either form of the link.
     */
    public void removeLuckyMoneyMessages() {
        Cursor cursor = queryWhere("display_msg like '%im.example/upgrade?t=luckymoney%' ", new String[0], null);
        List<MessageChat> messageChatList = cursorToList(cursor);
        closeCursor(cursor);
        if (messageChatList != null) {
            for (MessageChat msg : messageChatList) {
                deleteById(msg.getMsgId());
            }
        }
    }

    /**
     * Same per-row deletion for the namecard marker in display_msg.
     */
    public void removeNameCardMessages() {
        Cursor cursor = queryWhere("display_msg like '%im.example/upgrade?t=namecard%' ", new String[0], null);
        List<MessageChat> messageChatList = cursorToList(cursor);
        closeCursor(cursor);
        if (messageChatList != null) {
            for (MessageChat msg : messageChatList) {
                deleteById(msg.getMsgId());
            }
        }
    }

    /**
     * Same deletion, but this marker is searched for in msg_body rather than display_msg.
     */
    public void removeGroupMsgMessages() {
        Cursor cursor = queryWhere("msg_body like '%im.example/upgrade?t=groupmsg%' ", new String[0], null);
        List<MessageChat> messageChatList = cursorToList(cursor);
        closeCursor(cursor);
        if (messageChatList != null) {
            for (MessageChat msg : messageChatList) {
                deleteById(msg.getMsgId());
            }
        }
    }

    /**
     * Deletes rows whose body holds a face tag with either of two id values; the % after "<face "
     * lets other attributes appear before id.
     */
    public void removeOldFaceMessages() {
        Cursor cursor = queryWhere("msg_body LIKE '%<face %id=\"o2_\"%' OR msg_body LIKE '%<face %id=\"o3_\"%'", new String[0], null);
        List<MessageChat> messageChatList = cursorToList(cursor);
        closeCursor(cursor);
        if (messageChatList != null) {
            for (MessageChat msg : messageChatList) {
                deleteById(msg.getMsgId());
            }
        }
    }

    /**
     * Applies keys to stored messages in one transaction. For each non-null message, msg_key_one,
     * s_msg_id_2 and display_msg_type are set on the rows matching its seven identity columns. A
     * null or empty list returns true without opening the database.
     */
    public boolean updateMessages(final List<MessageChat> infos) {
        boolean success = false;
        if (infos == null || infos.isEmpty())
            success = true;
        else {
            SQLiteDatabase db = null;
            try {
                db = getWritableDb();
                db.beginTransaction();
                for (final MessageChat info : infos) {
                    if (info == null)
                        continue;
                    final String preQuerySql = "UPDATE topic_message SET msg_key_one=?, s_msg_id_2=?, display_msg_type=? WHERE base_msg_id=? and msg_id=? and opposite_uid=? and msg_ctime=? and opposite_owner=? and msg_sub_id=? and cut_count=?";
                    // compiled statements are cached per SQL text
                    SQLiteStatement stmt = statementCache.get(preQuerySql);
                    if (stmt == null) {
                        stmt = db.compileStatement(preQuerySql);
                        statementCache.put(preQuerySql, stmt);
                    }
                    // clearBindings drops the previous message's values before the ten binds, and
                    // the bind indexes must follow the order of the ? marks in the SQL.
                    stmt.clearBindings();
                    stmt.bindLong(1, info.getBaseMessageKey());
                    stmt.bindLong(2, info.getsMsgId2());
                    stmt.bindLong(3, info.getMessageKind());
                    stmt.bindLong(4, info.getBaseMessageId());
                    stmt.bindLong(5, info.getMessageId());
                    stmt.bindLong(6, info.getOppositeUid());
                    stmt.bindString(7, info.getFollowUidText());
                    stmt.bindLong(8, info.getGroupId());
                    stmt.bindLong(9, info.getSubId());
                    stmt.bindLong(10, info.getCutCount());
                    // A message that matches no row changes nothing; the affected count is not
                    // checked.
                    stmt.executeUpdateDelete();
                }
                // Reached only when every update has run. Any Throwable skips this line, so
                // endTransaction rolls back all the updates and false is returned.
                db.setTransactionSuccessful();
                success = true;
            } catch (Throwable e) {
                LogUtil.e("TopicMessageDBUtil", e.getMessage());
            } finally {
                // The inTransaction check covers the case where getWritableDb or beginTransaction
                // threw before any transaction began.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        return success;
    }

    // keeps only the newest `limit` rows by msg_key_one
    public void trimMessages(int limit) {
        // Example: with 1000 rows and a limit of 800, the subquery sorts by msg_key_one
        // descending, skips the first 800 and selects the remaining 200 _id values, because its
        // own limit is the total count. Those 200 lowest-key rows are then deleted. With 800 rows
        // or fewer, the count check fails and nothing is deleted. The count spans every owner in
        // the table, not a single conversation.
        execSql("delete from topic_message where (select count(_id) from topic_message)> " + limit + " and " + "_id" + " in (select " + "_id" + " from " + "topic_message" + " order by " + "msg_key_one" + " desc limit (select count(" + "_id" + ") from " + "topic_message" + ") offset " + limit + ")");
    }

    /**
     * ids is placed inside IN(...) as given, so it must be a comma-separated list of _id values;
     * rows come back lowest position first. If rawQuery throws, the error is logged and the null
     * cursor is passed on to cursorToList.
     */
    public List<MessageChat> findMessagesByIds(final String ids) {
        final String sql = "select * from topic_message where _id in (" + ids + ") order by " + "msg_key_one" + "," + "msg_sub_id" + "," + "cut_count" + " " + "";
        Cursor cursor = null;
        try {
            cursor = getWritableDb().rawQuery(sql, null);
        } catch (final Exception e) {
            cursor = null;
            LogUtil.e("TopicMessageDBUtil", "findMessageByIds-rawQuery");
        }
        return this.cursorToList(cursor);
    }

    /**
     * Resets the status of every in_out 1 row. Any status other than 1, 5, 6 or 7 becomes 0, then
     * 5 becomes 6, the same mapping that updateSentStatus(long, int) applies to one row. The two
     * statements touch disjoint statuses, so their order does not change the result.
     */
    public void updateSentStatus() {
        execSql("update topic_message set sent_status=0 where sent_status<>6 and sent_status<> 5 and sent_status<>1 and sent_status<> 7 and in_out=1");
        execSql("update topic_message set sent_status=6 where sent_status=5 and in_out=1");
    }

    /**
     * Like updateSentStatus(), but leaves statuses 4 and 5 as they are, then returns every in_out
     * 1 row still at 4 or 5. For example, 2 becomes 0; 4 and 5 stay and are returned; 6 stays and
     * is not returned.
     */
    public List<MessageChat> resetAndGetPendingMessages() {
        execSql("update topic_message set sent_status=0 where sent_status<>6 and sent_status<> 5 and sent_status<>4 and sent_status<>1 and sent_status<> 7 and in_out=1");
        Cursor cursor = this.rawQuery("select * from topic_message where (sent_status=4 or sent_status=5) and in_out=1", null);
        return this.cursorToList(cursor);
    }

    /**
     * Kinds 7, 8 and 9 store the audio object's XML as msg_body, so those kinds need a non-null
     * audio object; all other kinds store the body text. parseMessage reverses this mapping.
     */
    public ContentValues buildContentValues(final MessageChat msg) {
        final ContentValues cv = new ContentValues();
        if (msg.getMessageKind() == 8) {
            cv.put("msg_body", msg.getAudioObject().toXml());
        } else if (msg.getMessageKind() == 7) {
            cv.put("msg_body", msg.getAudioObject().toXml());
        } else if (msg.getMessageKind() == 9) {
            cv.put("msg_body", msg.getAudioObject().toXml());
        } else {
            cv.put("msg_body", msg.getMsgBody());
        }
        // Several columns hold fields under other names: msg_key_two from getExtraInfo,
        // thumbnail_url from getLocalFileName, msg_ctime from getFollowUidText, head_url from
        // getSubject, xlarge_size from getSequence and receipt_unread_count from replyId.
        // parseMessage must read each one back with the matching setter.
        cv.put("base_msg_id", msg.getBaseMessageId());
        cv.put("msg_id", msg.getMessageId());
        cv.put("msg_key_one", msg.getBaseMessageKey());
        cv.put("msg_key_two", msg.getExtraInfo());
        cv.put("msg_sub_id", msg.getSubId());
        cv.put("thumbnail_url", msg.getLocalFileName());
        // in_out and read_or_not are put as Boolean values, and parseMessage treats only a stored
        // 1 as true. The at-me flags are written explicitly as 1 or 0.
        cv.put("in_out", msg.isInOut());
        cv.put("read_or_not", msg.isReadFlag());
        cv.put("sent_status", msg.getSentStatus());
        cv.put("opposite_uid", msg.getOppositeUid());
        cv.put("msg_ctime", msg.getFollowUidText());
        cv.put("msg_type", msg.getMsgType());
        cv.put("system_msg_type", msg.getSourceType());
        cv.put("display_name", msg.getDisplayName());
        cv.put("head_url", msg.getSubject());
        cv.put("opposite_owner", msg.getGroupId());
        cv.put("display_msg", msg.getDisplayMsg());
        cv.put("display_msg_type", msg.getMessageKind());
        cv.put("display_time", msg.getDateTime());
        cv.put("agree", msg.getAgree());
        cv.put("isgray", msg.getReceiptStatus());
        cv.put("account", msg.getAccount());
        cv.put("display_img_type", msg.getSendTypeExt());
        cv.put("is_parse", msg.getMediaLoadStatus());
        cv.put("s_msg_id_2", msg.getsMsgId2());
        cv.put("cut_count", msg.getCutCount());
        cv.put("raw_msg", msg.getRawMsg());
        cv.put("has_pic", msg.isImageShareKind() ? 1 : 0);
        cv.put("xlarge_url", msg.getRemoteUrl());
        cv.put("xlarge_size", msg.getSequence());
        cv.put("cfn_string", msg.getExtraData());
        cv.put("group_at_me", msg.isGroupAtFlag() ? 1 : 0);
        cv.put("group_at_me_2", msg.isGroupAt2Flag() ? 1 : 0);
        cv.put("flag", msg.messageFlag);
        cv.put("receipt_unread_count", msg.replyId);
        cv.put("follow_users", msg.getFollowUid());
        return cv;
    }

    /**
     * Maps the cursor's current row, so the caller must position the cursor first. Every column is
     * looked up by name, and getColumnIndex returns -1 for a column that is missing. A cursor
     * built from a narrow projection, such as the two columns in queryKeyPairs, must not be passed
     * here. Returns null only for a null cursor.
     */
    public MessageChat parseMessage(final Cursor cursor) {
        if (cursor == null) return null;
        final MessageChat msg = new MessageChat();
        msg.setMsgId(cursor.getLong(cursor.getColumnIndex("_id")));
        msg.setBaseMessageId(cursor.getLong(cursor.getColumnIndex("base_msg_id")));
        msg.setMessageId(cursor.getLong(cursor.getColumnIndex("msg_id")));
        msg.setMsgKeyOne(cursor.getLong(cursor.getColumnIndex("msg_key_one")));
        msg.setExtraInfo(cursor.getString(cursor.getColumnIndex("msg_key_two")));
        msg.setSubId(cursor.getInt(cursor.getColumnIndex("msg_sub_id")));
        msg.setMsgBody(cursor.getString(cursor.getColumnIndex("msg_body")));
        msg.setLocalPath(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        msg.setInOut(cursor.getInt(cursor.getColumnIndex("in_out")) == 1);
        msg.setRead(cursor.getInt(cursor.getColumnIndex("read_or_not")) == 1);
        msg.setSentStatus(cursor.getInt(cursor.getColumnIndex("sent_status")));
        msg.setOppositeUid(cursor.getLong(cursor.getColumnIndex("opposite_uid")));
        msg.setServerTimeText(cursor.getString(cursor.getColumnIndex("msg_ctime")));
        msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        msg.setSourceType(cursor.getInt(cursor.getColumnIndex("system_msg_type")));
        msg.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
        msg.setSubject(cursor.getString(cursor.getColumnIndex("head_url")));
        msg.setGroupId(cursor.getLong(cursor.getColumnIndex("opposite_owner")));
        msg.setDisplayMsg(cursor.getString(cursor.getColumnIndex("display_msg")));
        msg.setMessageKind(cursor.getInt(cursor.getColumnIndex("display_msg_type")));
        msg.setDateTime(cursor.getString(cursor.getColumnIndex("display_time")));
        msg.setAgree(cursor.getInt(cursor.getColumnIndex("agree")));
        msg.setReceiptStatus(cursor.getInt(cursor.getColumnIndex("isgray")));
        msg.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        msg.setSendTypeExt(cursor.getInt(cursor.getColumnIndex("display_img_type")));
        msg.setMediaLoadStatus(cursor.getInt(cursor.getColumnIndex("is_parse")));
        msg.setSecondaryMsgId(cursor.getLong(cursor.getColumnIndex("s_msg_id_2")));
        msg.setCutCount(cursor.getInt(cursor.getColumnIndex("cut_count")));
        msg.setRawMsg(cursor.getString(cursor.getColumnIndex("raw_msg")));
        msg.setRemoteUrl(cursor.getString(cursor.getColumnIndex("xlarge_url")));
        msg.setSequence(cursor.getLong(cursor.getColumnIndex("xlarge_size")));
        msg.setExtraData(cursor.getString(cursor.getColumnIndex("cfn_string")));
        msg.setGroupAt(cursor.getInt(cursor.getColumnIndex("group_at_me")) == 1);
        msg.setGroupAt2(cursor.getInt(cursor.getColumnIndex("group_at_me_2")) == 1);
        msg.messageFlag = cursor.getLong(cursor.getColumnIndex("flag"));
        msg.replyId = cursor.getInt(cursor.getColumnIndex("receipt_unread_count"));
        // display_msg_type decides how the body is decoded: 7, 8 and 9 as audio, 13 to 15 as
        // ShareMessage, 27 to 29 as ShareInfo, 37 and 38 as FShareFile, 33 and 34 as OATask, and
        // 52 as BoothCard. Other kinds keep only the raw body.
        if (msg.getMessageKind() == 8) {
            msg.setAudioObject(AudioObject.fromXml(msg.getMsgBody()));
        } else if (msg.getMessageKind() == 7) {
            msg.setAudioObject(AudioObject.fromXml(msg.getMsgBody()));
        } else if (msg.getMessageKind() == 9) {
            msg.setAudioObject(AudioObject.fromXml(msg.getMsgBody()));
        } else if (msg.getMessageKind() == 15 || msg.getMessageKind() == 13 || msg.getMessageKind() == 14) {
            msg.setShareMessage(ShareMessage.fromXml(msg.getMsgBody()));
        } else if (msg.getMessageKind() == 29 || msg.getMessageKind() == 27 || msg.getMessageKind() == 28) {
            msg.setShareInfo(ShareInfo.fromShareInfoXml(msg.getMsgBody()));
        } else if (msg.getMessageKind() == 38 || msg.getMessageKind() == 37) {
            msg.setFileShare(FShareFile.parseXml(msg.getMsgBody()));
        } else if (msg.getMessageKind() == 34 || msg.getMessageKind() == 33) {
            msg.setOaTask(OATask.parseFromXml(msg.getMsgBody()));
        } else if (msg.getMessageKind() == 52) {
            msg.setFileTransfer(BoothCard.parseXml(msg.getMsgBody()));
        }
        // 设置文件传输任务ID
        if(msg.getFileTransfer() != null) {
            // removeBoothCards builds its match pattern from this extra value, so rows decoded as
            // BoothCard carry their task id there after loading.
            msg.extra = msg.getFileTransfer().getTaskId();
        }
        // follow_users comes from getFollowUid in buildContentValues and is separate from
        // msg_ctime, which holds getFollowUidText.
        msg.setFollowUid(cursor.getString(cursor.getColumnIndex("follow_users")));
        return msg;
    }

    /**
     * Column list handed to the base class. A column added to the table needs an entry here and
     * matching lines in buildContentValues and parseMessage.
     */
    @Override
    protected String[] getColumns() {
        return new String[]{"_id", "base_msg_id", "msg_id", "msg_key_one", "msg_key_two", "msg_sub_id", "msg_body", "thumbnail_url", "in_out", "read_or_not", "sent_status", "opposite_uid", "msg_ctime", "msg_type", "system_msg_type", "display_name", "head_url", "opposite_owner", "display_msg", "display_msg_type", "display_time", "agree", "isgray", "account", "display_img_type", "is_parse", "share_object", "s_msg_id_2", "cut_count", "raw_msg", "xlarge_url", "xlarge_size", "cfn_string", "group_at_me", "flag", "receipt_unread_count", "group_at_me_2", "follow_users"};
    }

    /**
     * Returns one row for this key and owner through findOneWhere. When several rows share the
     * key, getAllByKeyAndOwner returns all of them.
     */
    public MessageChat getByKeyAndOwner(long msgKeyOne, long groupId) {
        return (MessageChat) this.findOneWhere("msg_key_one=? and opposite_owner=?", new String[]{String.valueOf(msgKeyOne), String.valueOf(groupId)});
    }

    public List<MessageChat> getAllByKeyAndOwner(long msgKeyOne, long groupId) {
        return this.findList("msg_key_one=? and opposite_owner=?", new String[]{String.valueOf(msgKeyOne), String.valueOf(groupId)}, null);
    }

    /**
     * Selects the owner's rows whose system_msg_type is 0, 9, 17, 8, 2 or 23; the inner
     * parentheses do not change the OR. The limit is one, so the list holds at most the single
     * highest-position row.
     */
    public List<MessageChat> getSystemMessages(final long ownerId) {
        final StringBuilder selection = new StringBuilder();
        selection.append("opposite_owner").append("= ? and (").append("system_msg_type").append("= ? or ").append("system_msg_type").append("= ? or (").append("system_msg_type").append("= ? or ").append("system_msg_type").append("= ? or ").append("system_msg_type").append("= ? or ").append("system_msg_type").append("= ? ))");
        final String[] selectionArgs = {Long.toString(ownerId), Integer.toString(0), Integer.toString(9), Integer.toString(17), Integer.toString(8), Integer.toString(2), Integer.toString(23)};
        return this.findListOrdered(selection.toString(), selectionArgs, "msg_key_one desc,msg_sub_id desc, cut_count desc, _id desc ", Integer.toString(1));
    }

    /**
     * Fetches the owner's row with system_msg_type 0 that sorts first. The values are written into
     * the clause text, and this order ranks _id before cut_count, unlike the other queries in this
     * class.
     */
    public MessageChat getLatestSystemMessage(final long ownerId) {
        final StringBuilder selection = new StringBuilder();
        selection.append("opposite_owner='").append(ownerId).append("' and ").append("system_msg_type").append(" ='0'");
        return (MessageChat) this.findOneBySelection(selection.toString(), null, "msg_key_one desc,msg_sub_id desc, _id desc, cut_count desc ");
    }

}
