/*
 * Call entries become MessageChat rows in the message table chosen by their chat type through
 * MessageManager.storeOf. The insert methods first check for an already stored message key and
 * then go through saveEntry. Reads turn stored rows back into chat messages with MessageManager's
 * builders, and updateStatus and onVideoDownloaded rewrite columns of stored rows in place. The
 * class keeps no state of its own; the static helpers need no instance.
 */
package com.baidu.hi.logic;

import android.content.ContentValues;

import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.CallLogEntity;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.utils.TimeUtil;

import java.util.List;

/**
 * 通话记录消息的存储：把通话状态记录写进对应聊天的消息表，并转成聊天界面用的消息
 */
public class CallLogLogic {

    /**
     * Volatile, so the unlocked null check in getInstance sees either null or a fully built
     * instance.
     */
    private static volatile CallLogLogic instance;

    private CallLogLogic() {
    }

    public static CallLogLogic getInstance() {
        if (instance == null) {
            synchronized (CallLogLogic.class) {
                if (instance == null) {
                    instance = new CallLogLogic();
                }
            }
        }
        return instance;
    }

    /**
     * The chat open on screen, or 0 when none is.
     */
    public long getCurrentChatId() {
        return MessageManager.getInstance().getCurrentChatId();
    }

    /**
     * Writes the entry into the store of its chat type; returns the row id, -1 on failure.
     */
    @SuppressWarnings("unchecked")
    public long saveEntry(CallLogEntity entity) {
        // toMessageChat fixes the columns. A non-positive row id leaves msgId unset, and only the
        // row id reaches the caller.
        MessageChat message = toMessageChat(entity);
        long rowId = MessageManager.storeOf(entity.chatType).insertEntity(message);
        if (rowId > 0) {
            message.setMsgId(rowId);
        }
        return rowId;
    }

    /**
     * Unless forceNew is set, an entry whose message key is already stored for the chat is not
     * written again, and -1 is returned.
     */
    public long insertSingleEntry(CallLogEntity entity, boolean forceNew) {
        // A baseMsgId of 0 skips the check. Example: forceNew false and baseMsgId 42 already
        // stored for this owner give -1 with nothing written. The lookup is in the group table
        // whatever table entity.chatType selects for the write.
        if (!forceNew && entity.baseMsgId != 0
                && GroupMessageDBUtil.getInstance().findByKeys(entity.baseMsgId, entity.ownerId) != null) {
            return -1;
        }
        return saveEntry(entity);
    }

    /**
     * Same rule as insertSingleEntry, with the duplicate lookup made in the topic table.
     */
    public long insertMultiConfEntry(CallLogEntity entity, boolean forceNew) {
        if (!forceNew && entity.baseMsgId != 0
                && TopicMessageDBUtil.getInstance().getByKeyAndOwner(entity.baseMsgId, entity.ownerId) != null) {
            return -1;
        }
        return saveEntry(entity);
    }

    /**
     * Replaces the shown text of the call entries stored for a chat: chat type 1 is keyed by the
     * peer, any other type by the group or topic.
     */
    public boolean updateStatus(long chatId, int chatType, String text) {
        // Only display_msg changes, and only on rows whose msg_type is 7 or 8.
        ContentValues values = new ContentValues();
        values.put("display_msg", text);
        String[] args = new String[]{String.valueOf(chatId)};
        if (chatType == 1) {
            return MessageDao.getInstance().updateWhere(values, "opposite_uid=? and msg_type in (7,8)", args);
        }
        // Example: chatId 123 with chatType 2 updates group-table rows whose opposite_owner is
        // "123"; chatType 6 uses the topic table instead.
        BaseDao store = chatType == 6 ? TopicMessageDBUtil.getInstance() : GroupMessageDBUtil.getInstance();
        return store.updateWhere(values, "opposite_owner=? and msg_type in (7,8)", args);
    }

    /**
     * The chat message a one-to-one entry shows as, with the stored row id as message id.
     */
    public static ChatMessage toChatMessage(long uid, long id, CallLogEntity entity) {
        ChatMessage message = new ChatMessage();
        message.baseMsgId = entity.baseMsgId;
        message.msgId = id;
        message.fromId = uid;
        message.toId = entity.ownerId;
        message.imid = entity.sessionId;
        message.what = entity.chatType;
        message.msgType = entity.msgType;
        message.content = entity.content;
        // The time is when this conversion runs, not when the call entry was stored.
        message.time = String.valueOf(System.currentTimeMillis());
        return message;
    }

    /**
     * Same as toChatMessage, for an entry shown in a group or topic: the chat is the owner.
     */
    public static ChatMessage toChatMessageMulti(long uid, long id, CallLogEntity entity) {
        ChatMessage message = toChatMessage(uid, id, entity);
        // Only imid differs: the owner id replaces the session id.
        message.imid = entity.ownerId;
        return message;
    }

    /**
     * The stored message with this row id, looked up in the table of its chat type (2 group, 6
     * topic, any other one-to-one); null when there is none.
     */
    public ChatMessage2 findChatMessage(long msgId, int msgType) {
        MessageChat message;
        switch (msgType) {
            case 2:
                message = (MessageChat) GroupMessageDBUtil.getInstance().get(msgId);
                // The builder gets the row's own opposite uid as its first argument.
                return message == null ? null : MessageManager.buildGroupMessage(message.getOppositeUid(), msgId, message);
            case 6:
                message = (MessageChat) TopicMessageDBUtil.getInstance().get(msgId);
                return message == null ? null : MessageManager.buildTopicMessage(message.getOppositeUid(), msgId, message);
            default:
                message = (MessageChat) MessageDao.getInstance().get(msgId);
                return message == null ? null : MessageManager.buildChatMessage(message.getOppositeUid(), msgId, message);
        }
    }

    /** How many of the given messages are call records. */
    public int countCallLogs(List<ChatMessage2> messages) {
        int count = 0;
        for (ChatMessage2 message : messages) {
            // isCallOrRecord decides what counts; the list must not be null.
            if (message.isCallOrRecord()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks a video message as downloaded once its file is on this device: the stored body's video
     * is written back with handled = 1 (the chat then stops showing its size), when it is still the
     * video of this key.
     */
    public static void onVideoDownloaded(int chatType, long msgId, String key) {
        BaseDao store = MessageManager.storeOf(chatType);
        MessageChat message = (MessageChat) store.get(msgId);
        // A missing row or a null key leaves the store untouched.
        if (message == null || key == null) {
            return;
        }
        VideoEntity video = VideoEntity.parse(message.getMsgBody());
        // When the stored body no longer parses to a video with this key, nothing is written.
        if (video == null || !key.equals(video.getKey())) {
            return;
        }
        video.handled = 1;
        ContentValues values = new ContentValues();
        values.put("msg_body", video.toXml());
        // Only the msg_body column of that row is rewritten.
        store.updateById(values, "_id", msgId);
    }

    private static MessageChat toMessageChat(CallLogEntity entity) {
        MessageChat message = new MessageChat();
        long now = System.currentTimeMillis();
        message.setMsgType(entity.msgType);
        // For chat type 1 the peer is the owner; for any other type it is the entity's uid, while
        // the group id is always the owner.
        message.setOppositeUid(entity.chatType == 1 ? entity.ownerId : entity.uid);
        message.setGroupId(entity.ownerId);
        message.setBaseMessageId(entity.baseMsgId);
        // baseMsgId fills both the base message id and the first message key, which the insert
        // methods look up by.
        message.setMsgKeyOne(entity.baseMsgId);
        // votContent is stored as the body when present, otherwise content.
        message.setMsgBody(entity.votContent != null ? entity.votContent : entity.content);
        message.setDisplayMsg(entity.convertContent);
        message.setRead(true);
        message.setInOut(false);
        message.setSubId(0);
        // The stored date is the local time of conversion, in "yyyy-MM-dd HH:mm:ss" form.
        message.setDateTime(TimeUtil.formatDateTime(now, "yyyy-MM-dd HH:mm:ss"));
        return message;
    }
}
