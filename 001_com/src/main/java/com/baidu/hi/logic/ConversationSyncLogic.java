package com.baidu.hi.logic;

import android.content.ContentValues;

import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;

import java.util.List;

/**
 * Keeps the conversation table (the recent chats list) in step with the messages: the row of a
 * chat shows its newest message, its unread count and its draft. Runs on the caller's thread
 * (RecentConversationLogic hands the work to TaskExecutor).
 */
public class ConversationSyncLogic {

    private static final String TAG = "ConversationSyncLogic";

    /**
     * The event that makes the conversation list reload (VerifyBoxLogic sends it after changing
     * the system messages' row).
     */
    static final int EVENT_CONVERSATION_CHANGED = 37;

    /**
     * msg_type of the row that holds the system messages.
     */
    static final int SYS_MESSAGE_ROW_TYPE = 1;

    private static final String[] ROW_COLUMNS = {"_id", "msg_key_one", "unread_count", "msg_groupat_unread"};

    private static volatile ConversationSyncLogic instance;

    public static ConversationSyncLogic getInstance() {
        if (instance == null) {
            synchronized (ConversationSyncLogic.class) {
                if (instance == null) {
                    instance = new ConversationSyncLogic();
                }
            }
        }
        return instance;
    }

    private ConversationSyncLogic() {
    }

    static long chatIdOf(MessageChat msg) {
        return msg.isGroupOrTopic() ? msg.getGroupId() : msg.getOppositeUid();
    }

    private static boolean isGroupOrTopic(int chatType) {
        return chatType == 2 || chatType == 6;
    }

    /**
     * Reads the chat's row into a builder; its entity's id is -1 when the chat has no row yet.
     */
    private static ChatSessionCVBuilder readRow(ConversationDBUtil db, long chatId, int chatType) {
        ChatSessionCVBuilder builder = ChatSessionCVBuilder.create();
        db.fillConversation(chatId, chatType, ROW_COLUMNS, builder);
        Conversation conversation = builder.getValue();
        conversation.setType(chatType);
        if (isGroupOrTopic(chatType)) {
            conversation.setGid(chatId);
        } else {
            conversation.setOppositeUid(chatId);
        }
        builder.withType();
        if (isGroupOrTopic(chatType)) {
            builder.withGid();
        } else {
            builder.withOppositeUid();
        }
        return builder;
    }

    /**
     * Stages msg as the row's newest message; the row keeps its text as the chat shows it.
     */
    private static void stageMessage(ChatSessionCVBuilder builder, MessageChat msg) {
        Conversation conversation = builder.getValue();
        conversation.setMsgBody(msg.getDisplayMsg());
        conversation.setDisplayMsgType(msg.getMessageKind());
        conversation.setSentStatus(msg.getSentStatus());
        conversation.setMsgKeyOne(msg.getBaseMessageKey());
        conversation.setsMsgId2(msg.getsMsgId2());
        conversation.setEffective(true);
        builder.withMsgBody().withDisplayMsgType().withSentStatus().withMsgKeyOne().withSMsgId2().withEffective();
    }

    private static void notifyChanged() {
        UIEvent.getInstance().sendMessage(EVENT_CONVERSATION_CHANGED, 0, 0, null, null);
    }

    /**
     * A message the user sent (or resent) becomes its chat's newest entry, with its sent status.
     */
    public void processSendMessageSync(MessageChat msg) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (msg == null || db == null) {
            return;
        }
        ChatSessionCVBuilder builder = readRow(db, chatIdOf(msg), msg.getMsgType());
        stageMessage(builder, msg);
        db.saveConversation(builder);
        notifyChanged();
    }

    /**
     * Received messages of one chat, oldest first: the newest of them becomes the row's message
     * unless the row already shows a newer one; each that counts as unread adds one to the
     * unread count, and each that mentions the user one to the "@" count.
     */
    public void processReceiveMessageSync(List<MessageChat> msgs) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (msgs == null || msgs.isEmpty() || db == null) {
            return;
        }
        MessageChat latest = msgs.get(msgs.size() - 1);
        ChatSessionCVBuilder builder = readRow(db, chatIdOf(latest), latest.getMsgType());
        Conversation conversation = builder.getValue();
        if (conversation.getId() < 0 || latest.getBaseMessageKey() >= conversation.getMsgKeyOne()) {
            stageMessage(builder, latest);
        }
        int unread = 0;
        int groupAt = 0;
        for (MessageChat msg : msgs) {
            if (msg.isHasUnreadCount()) {
                unread++;
                if (msg.isGroupAtFlag()) {
                    groupAt++;
                }
            }
        }
        if (unread > 0) {
            conversation.setUnreadCount(conversation.getUnreadCount() + unread);
            conversation.setMsgGroupAtUnread(conversation.getMsgGroupAtUnread() + groupAt);
            builder.withUnreadCount().withMsgGroupAtUnread();
        }
        db.saveConversation(builder);
        if (unread > 0) {
            RecentConversationLogic.getInstance().updateBadge();
        }
        notifyChanged();
    }

    /**
     * A system message becomes the newest entry of the system messages' row, unless that row
     * already shows a newer one; unreadCount is the row's unread count from then on.
     */
    public void processSysMessage(SysMessage msg, int unreadCount, boolean notify) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (msg == null || db == null) {
            return;
        }
        Conversation stored = db.findByMsgType(SYS_MESSAGE_ROW_TYPE);
        if (stored != null && msg.getBaseMsgId() < stored.getMsgKeyOne()) {
            return;
        }
        Conversation conversation = stored != null ? stored : new Conversation();
        ChatSessionCVBuilder builder = new ChatSessionCVBuilder(conversation);
        conversation.setMsgType(SYS_MESSAGE_ROW_TYPE);
        conversation.setMsgBody(msg.getDisplayMsg());
        conversation.setMsgKeyOne(msg.getBaseMsgId());
        conversation.setUnreadCount(unreadCount);
        conversation.setEffective(true);
        builder.withMsgType().withMsgBody().withMsgKeyOne().withUnreadCount().withEffective();
        db.saveConversation(builder);
        if (notify) {
            RecentConversationLogic.getInstance().updateBadge();
            notifyChanged();
        }
    }

    /**
     * Shows the chat's newest stored message in its row again (after messages were deleted,
     * recalled or read elsewhere). A chat with no message left keeps its row as it is.
     */
    public void syncConversation(long chatId, int chatType, long unreadCount) {
        processRefreshConversationSync(chatId, chatType, unreadCount);
    }

    /**
     * Like syncConversation; unreadCount (0 when the chat has been read) becomes the row's unread
     * count.
     */
    public void processRefreshConversationSync(long chatId, int chatType, long unreadCount) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (db == null) {
            return;
        }
        ChatSessionCVBuilder builder = readRow(db, chatId, chatType);
        Conversation conversation = builder.getValue();
        MessageChat latest = findLatestMessage(chatId, chatType);
        if (latest != null) {
            stageMessage(builder, latest);
        } else if (conversation.getId() < 0) {
            return;
        }
        conversation.setUnreadCount((int) unreadCount);
        builder.withUnreadCount();
        db.saveConversation(builder);
        RecentConversationLogic.getInstance().updateBadge();
        notifyChanged();
    }

    static MessageChat findLatestMessage(long chatId, int chatType) {
        switch (chatType) {
            case 2:
                return GroupMessageDBUtil.getInstance().findLatestMessageByType(chatId, chatType);
            case 6:
                return TopicMessageDBUtil.getInstance().getLatestSystemMessage(chatId);
            default:
                return MessageDao.getInstance().getLatestSendMessage(chatId, chatType);
        }
    }

    /**
     * Moves the chat's row to msgKey (a key of the form time << 20), so it sorts as active at that
     * time; a row that already has a later key keeps it. A chat with no row gets none.
     */
    public void processTimestampSync(long chatId, int chatType, long msgKey) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (db == null) {
            return;
        }
        ChatSessionCVBuilder builder = readRow(db, chatId, chatType);
        Conversation conversation = builder.getValue();
        if (conversation.getId() < 0 || conversation.getMsgKeyOne() >= msgKey) {
            return;
        }
        conversation.setMsgKeyOne(msgKey);
        builder.withMsgKeyOne();
        db.saveConversation(builder);
        notifyChanged();
    }

    /**
     * Stores the chat's draft in its row (an empty content clears it). timestamp is the draft's
     * edit time; a chat that has no row gets one only when there is a draft to keep.
     */
    public void saveDraft(long chatId, int chatType, String content, boolean isReceipt, long timestamp,
                          boolean notify) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (db == null) {
            return;
        }
        boolean empty = content == null || content.isEmpty();
        ChatSessionCVBuilder builder = readRow(db, chatId, chatType);
        Conversation conversation = builder.getValue();
        if (conversation.getId() < 0) {
            if (empty) {
                return;
            }
            conversation.setMsgKeyOne(timestamp);
            conversation.setEffective(true);
            builder.withMsgKeyOne().withEffective();
            if (!db.saveConversation(builder)) {
                LogUtil.e(TAG, "saveDraft: no row for " + chatId + "/" + chatType);
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("draft_content", empty ? "" : content);
        values.put("draft_is_receipt", !empty && isReceipt ? 1 : 0);
        values.put("draft_edit_time", empty ? 0L : timestamp);
        db.updateById(values, "_id", conversation.getId());
        if (notify) {
            notifyChanged();
        }
    }
}
