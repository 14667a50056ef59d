/*
 * Reads and writes the per-user conversation table behind the recent-chat list, using the BaseDao
 * query, update and delete helpers. getInstance keeps one DAO per signed-in user in the shared
 * dbUtilMap, keyed by user id. Rows become Conversation entities through ChatSessionCVBuilder:
 * fromCursor reads whichever columns a cursor carries, and toContentValues stages a fixed set of
 * them. To write only a few columns, a caller fills a builder with fillConversation, changes its
 * entity, stages values and calls saveConversation, which updates the row when one was found and
 * inserts one otherwise.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.entity.ContactInfo;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 会话表操作类: one row per chat in the recent-chat list. A chat is keyed by its type: types 2
 * (group) and 6 (topic) by gid, every other type (1, 4, 7) by opposite_uid. msg_type 0 marks an
 * ordinary chat row, 1 the system-message row and 1001 the group assistant.
 */
public class ConversationDBUtil extends BaseDao {

    private static final String TAG = "ConversationDBUtil";

    /**
     * The projection the base queries use. The draft columns and scheme are read here, but
     * toContentValues does not stage them; scheme is set by updateScheme.
     */
    private static final String[] COLUMNS = new String[]{"_id", "type", "msg_type", "opposite_uid", "gid",
            "opposite_display_name", "groupName", "head_md5", "status", "msg_body", "unread_count",
            "user_unread_count", "sent_status", "msg_key_one", "s_msg_id_2", "display_msg_type", "effective",
            "group_assistant_status", "msg_groupat_unread", "msg_groupat_unread_ids", "msg_receipt_unread",
            "msg_receipt_unread_ids", "is_top", "top_timestamp", "is_follow_me", "follow_msg_ids", "draft_content",
            "draft_is_receipt", "draft_edit_time", "scheme"};

    /**
     * Top chats first (latest topped first), then by the latest message key.
     */
    private static final String ORDER = "is_top desc, top_timestamp desc, msg_key_one desc";

    private ConversationDBUtil(final String userId) {
        super(userId);
    }

    /**
     * Per-user DAO; null when no user is signed in.
     */
    public static ConversationDBUtil getInstance() {
        ConversationDBUtil dbUtil = null;
        final String userId = AccountManager.getInstance().getUserId();
        if (userId != null && !userId.isEmpty()) {
            // The key joins the user id and the class name, e.g. user 42 gives
            // "42_ConversationDBUtil", so each user gets a separate DAO in the shared map.
            final String key = userId + "_" + "ConversationDBUtil";
            dbUtil = (ConversationDBUtil) dbUtilMap.get(key);
            if (dbUtil == null) {
                synchronized (ConversationDBUtil.class) {
                    // Looked up again under the class lock, so two threads that both missed above
                    // do not each create and store a DAO.
                    dbUtil = (ConversationDBUtil) dbUtilMap.get(key);
                    if (dbUtil == null) {
                        dbUtil = new ConversationDBUtil(userId);
                        dbUtilMap.put(key, dbUtil);
                    }
                }
            }
        }
        noOp(dbUtil, userId, "ConversationDBUtil");
        return dbUtil;
    }

    @Override
    protected String getTableName() {
        return "conversation";
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        // The cursor's own column names are passed, so a query with a partial projection fills
        // just those fields.
        ChatSessionCVBuilder builder = new ChatSessionCVBuilder(new Conversation());
        builder.readCursor(cursor, cursor.getColumnNames());
        return builder.getValue();
    }

    @Override
    protected ContentValues toContentValues(Object entity) {
        ChatSessionCVBuilder builder = new ChatSessionCVBuilder((Conversation) entity);
        // Stages every column from type to follow_msg_ids; _id, the draft columns and scheme are
        // not in the returned values.
        builder.withType().withMsgType().withOppositeUid().withGid().withOppositeDisplayName().withGroupName()
                .withHeadMd5().withStatus().withMsgBody().withUnreadCount().withUserUnreadCount()
                .withSentStatus().withMsgKeyOne().withSMsgId2().withDisplayMsgType().withEffective()
                .withGroupAssistantStatus().withMsgGroupAtUnread().withMsgGroupAtUnreadIds()
                .withMsgReceiptUnread().withMsgReceiptUnreadIds().withIsTop().withTopTimestamp()
                .withIsFollowMe().withFollowMsgIds();
        return builder.getContentValues();
    }

    private static String chatSelection(final int chatType) {
        // Group (2) and topic (6) chats are found by gid, all others by opposite_uid; e.g.
        // chatType 6 with chatId 900 selects gid=? and type=? with args {"900", "6"}, which
        // chatArgs builds in that order.
        return chatType == 2 || chatType == 6 ? "gid=? and type=?" : "opposite_uid=? and type=?";
    }

    private static String[] chatArgs(final long chatId, final int chatType) {
        return new String[]{String.valueOf(chatId), String.valueOf(chatType)};
    }

    /**
     * The conversation of one chat, or null when it has none.
     */
    public Conversation findConversation(final long chatId, final int chatType) {
        return (Conversation) findOneBySelection(chatSelection(chatType), chatArgs(chatId, chatType), null);
    }

    /**
     * Reads the given columns of a chat's conversation into builder's entity. With no row the
     * entity's id is set to -1, which callers take as "no conversation yet".
     */
    public void fillConversation(final long chatId, final int chatType, final String[] columns,
                                 final ChatSessionCVBuilder builder) {
        // One row at most, with no order given.
        Cursor cursor = queryOrderAndLimit(columns, chatSelection(chatType), chatArgs(chatId, chatType), null, "1");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                builder.readCursor(cursor, columns);
            } else {
                // -1 is the marker that saveConversation and getTopStatus test, so a builder
                // filled here with no row found and then saved inserts a new row.
                builder.getValue().setId(-1);
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Same as fillConversation: reads columns of the chat (chatId, chatType) into builder.
     */
    public void query(final long chatId, final int chatType, final String[] columns,
                      final ChatSessionCVBuilder builder) {
        fillConversation(chatId, chatType, columns, builder);
    }

    /**
     * is_top of the chat's conversation (1 when topped), 0 when the chat has none.
     */
    public int getTopStatus(final long chatId, final int chatType) {
        ChatSessionCVBuilder builder = new ChatSessionCVBuilder(new Conversation());
        fillConversation(chatId, chatType, new String[]{"_id", "is_top"}, builder);
        // A found row carries its _id from the projection above, so only a missing row (id -1)
        // gives 0.
        return builder.getValue().getId() > -1 ? builder.getValue().getIsTop() : 0;
    }

    /**
     * Writes the columns staged in builder: an update of row getId() when the entity has an id
     * above -1, otherwise a new row.
     */
    public boolean saveConversation(final ChatSessionCVBuilder builder) {
        final Conversation conversation = builder.getValue();
        if (conversation.getId() > -1) {
            return updateById(builder.getContentValues(), "_id", conversation.getId());
        }
        // On success the new row id is stored on the entity, so saving the same builder again
        // updates that row instead of inserting a second one; the builder keeps its staged values
        // between calls.
        long id = insert(builder.getContentValues());
        if (id > -1) {
            conversation.setId((int) id);
        }
        return id > -1;
    }

    /**
     * The first conversation row of a msg_type, e.g. 1 for system messages.
     */
    public Conversation findByMsgType(final int msgType) {
        return (Conversation) findOneWhere("msg_type=?", new String[]{String.valueOf(msgType)});
    }

    /**
     * Sets sent_status on the rows that whereClause selects.
     */
    public boolean updateSentStatus(final int sentStatus, final String whereClause, final String[] whereArgs) {
        ContentValues values = new ContentValues();
        values.put("sent_status", sentStatus);
        return updateWhere(values, whereClause, whereArgs);
    }

    /**
     * Conversations shown in the recent-chat list (effective ones), top chats first.
     */
    public List<Conversation> getConversations() {
        // Only rows with effective = 1; ORDER puts topped chats first.
        return (List<Conversation>) findList("effective=?", new String[]{"1"}, ORDER);
    }

    /**
     * One entry per chat, in the order of chats; null where a chat has no conversation.
     */
    public List<Conversation> getConversations(final List<ContactInfo> chats) {
        List<Conversation> conversations = new ArrayList<>(chats.size());
        for (ContactInfo chat : chats) {
            // One query per chat; a null entry is kept so index i always matches chats.get(i).
            conversations.add(findConversation(chat.chatId, chat.type));
        }
        return conversations;
    }

    /**
     * Applies values[i] to the row with _id ids[i], all in one transaction.
     */
    public boolean updateBatch(final ContentValues[] values, final long[] ids) {
        // values[i] pairs with ids[i].
        return updateBatch(Arrays.asList(values), "_id", ids);
    }

    /**
     * Applies values to every topped conversation (is_top = 1).
     */
    public boolean updateTopConversations(final ContentValues values) {
        return updateWhere(values, "is_top=?", new String[]{"1"});
    }

    public int countTopConversations() {
        return countWhere("is_top=?", new String[]{"1"});
    }

    /**
     * Sum of unread_count over the effective conversations.
     */
    public int queryTotalUnreadCount() {
        int total = 0;
        // Only effective rows are summed; total stays 0 when the cursor is null or has no row.
        Cursor cursor = rawQuery("select sum(unread_count) from conversation where effective=?", new String[]{"1"});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
        } finally {
            closeCursor(cursor);
        }
        return total;
    }

    /**
     * Clears the unread count and the at-me and receipt flags of every conversation.
     */
    public void clearAllUnreadCount() {
        ContentValues values = new ContentValues();
        values.put("unread_count", 0);
        values.put("user_unread_count", 0);
        values.put("msg_groupat_unread", 0);
        values.put("msg_receipt_unread", 0);
        // updateAll has no where clause, so every row, effective or not, is reset.
        boolean updated = updateAll(values);
        LogUtil.d(TAG, "clearAllUnreadCount " + updated);
    }

    /**
     * Deletes the conversation of a topic.
     */
    public boolean delete(final long topicId) {
        // Only type 6 rows match, so a group (type 2) with the same gid is left alone.
        return deleteWhere("gid=? and type=?", new String[]{String.valueOf(topicId), "6"});
    }

    /**
     * Stores a topic's notification scheme on its conversation.
     */
    public boolean updateScheme(final long topicId, final int scheme) {
        ContentValues values = new ContentValues();
        values.put("scheme", scheme);
        // Same type 6 selection as delete.
        return updateWhere(values, "gid=? and type=?", new String[]{String.valueOf(topicId), "6"});
    }
}
