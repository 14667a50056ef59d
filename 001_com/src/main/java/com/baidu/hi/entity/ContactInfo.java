/*
 * Mutable record for one recent-conversation entry. It holds the chat's identity and display
 * names, last-message and read positions, unread count, and mute, pin, hidden and deleted flags.
 * It also holds @-mention, receipt and follow markers, each paired with a string of message ids,
 * plus the messages delivered with the entry. Fields are public and set directly; copy builds an
 * independent entry from the scalar and string values.
 */
package com.baidu.hi.entity;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {

    public int type;
    public long chatId;
    public String username;
    public String nickname;
    public int showType;
    public String avatarUrl;
    public String draft;
    public String lastMessage;
    public long lastRead;
    public long lastMessageTime;
    public int unreadCount;
    public long createTime;
    public boolean muted;
    public boolean isTop;
    public long sortTime;
    public String lastMessageId;
    public String extra;
    public boolean hidden;
    public String remarkName;
    public boolean deleted;
    /** 单聊对方的名字 */
    public String name;
    /** 群名 */
    public String groupName;
    /** 讨论组名 */
    public String topicName;
    /** 有@我的消息 */
    public boolean hasGroupAt;
    /**
     * Paired with hasGroupAt and stored as one string; copy shares the same String reference.
     */
    public String groupAtMsgIds;
    /** 最后收到消息的时间（毫秒） */
    public String lastRecvTime;
    /** 最后收到的消息序号 */
    public long lastRecv;
    public long lastReadSBaseMsgId;
    /** 置顶时间 */
    public long topTimestamp;
    /** 有待回执的消息 */
    public boolean isReceipt;
    public String receiptMsgIds;
    /** 有关注我的消息 */
    public boolean isFollowMe;
    public String followMsgIds;

    /** 随最近联系人带回的消息 */
    public final List<ChatMessage> messages = new ArrayList<>();

    //复制一各相同的队象
    public ContactInfo copy() {
        // Copies the scalar and String fields only. messages is not copied: the copy starts with
        // its own empty list, so messages added to either object are not seen by the other.
        ContactInfo info = new ContactInfo();

        // Every field is assigned one by one, so a field added to the class must also be added
        // here or copies will lose it. Sharing String references is harmless because strings are
        // immutable.
        info.type = type;
        info.chatId = chatId;
        info.username = username;
        info.nickname = nickname;
        info.showType = showType;
        info.avatarUrl = avatarUrl;
        info.draft = draft;
        info.lastMessage = lastMessage;
        info.lastRead = lastRead;
        info.lastMessageTime = lastMessageTime;
        info.unreadCount = unreadCount;
        info.createTime = createTime;
        info.muted = muted;
        info.isTop = isTop;
        info.sortTime = sortTime;
        info.lastMessageId = lastMessageId;
        info.extra = extra;
        info.hidden = hidden;
        info.remarkName = remarkName;
        info.deleted = deleted;
        info.name = name;
        info.groupName = groupName;
        info.topicName = topicName;
        info.hasGroupAt = hasGroupAt;
        info.groupAtMsgIds = groupAtMsgIds;
        info.lastRecvTime = lastRecvTime;
        info.lastRecv = lastRecv;
        info.lastReadSBaseMsgId = lastReadSBaseMsgId;
        info.topTimestamp = topTimestamp;
        info.isReceipt = isReceipt;
        info.receiptMsgIds = receiptMsgIds;
        info.isFollowMe = isFollowMe;
        info.followMsgIds = followMsgIds;

        return info;
    }

}
