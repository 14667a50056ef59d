package com.baidu.hi.entity;

import android.text.TextUtils;

/**
 * One row of the recent-chats list: the chat, its latest message, unread counters, the draft
 * and the pin state, as the sessions table stores them.
 */
public class Conversation {

    private int id = -1;

    private long chatId;

    private int type;

    private long oppositeUid;

    private long gid;

    private String groupName;

    private String oppositeDisplayName;

    private String headMd5;

    private int status;

    private int groupAssistantStatus;

    private String msgBody;

    private int msgType;

    private int displayMsgType;

    private int sentStatus;

    private long msgKeyOne;

    private long sMsgId2;

    private long latestBaseMsgId;

    private long msgId;

    private long msgTime;

    private long sMsgId;

    private long sMsgTime;

    private int unreadCount;

    private int userUnreadCount;

    private int msgGroupAtUnread;

    private String msgGroupAtUnreadIds;

    private int msgReceiptUnread;

    private String msgReceiptUnreadIds;

    private boolean effective;

    private int isTop;

    private long topTimestamp;

    private String followMsgIds;

    private boolean followMe;

    private String draftContent;

    private boolean draftIsReceipt;

    private long draftEditTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getOppositeUid() {
        return oppositeUid;
    }

    public void setOppositeUid(long oppositeUid) {
        this.oppositeUid = oppositeUid;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOppositeDisplayName() {
        return oppositeDisplayName;
    }

    public void setOppositeDisplayName(String oppositeDisplayName) {
        this.oppositeDisplayName = oppositeDisplayName;
    }

    public String getHeadMd5() {
        return headMd5;
    }

    public void setHeadMd5(String headMd5) {
        this.headMd5 = headMd5;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGroupAssistantStatus() {
        return groupAssistantStatus;
    }

    public void setGroupAssistantStatus(int groupAssistantStatus) {
        this.groupAssistantStatus = groupAssistantStatus;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getDisplayMsgType() {
        return displayMsgType;
    }

    public void setDisplayMsgType(int displayMsgType) {
        this.displayMsgType = displayMsgType;
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getMsgKeyOne() {
        return msgKeyOne;
    }

    public void setMsgKeyOne(long msgKeyOne) {
        this.msgKeyOne = msgKeyOne;
    }

    public long getsMsgId2() {
        return sMsgId2;
    }

    public void setsMsgId2(long sMsgId2) {
        this.sMsgId2 = sMsgId2;
    }

    public long getLatestBaseMsgId() {
        return latestBaseMsgId;
    }

    public void setLatestBaseMsgId(long latestBaseMsgId) {
        this.latestBaseMsgId = latestBaseMsgId;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public long getsMsgId() {
        return sMsgId;
    }

    public long getsMsgTime() {
        return sMsgTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUserUnreadCount() {
        return userUnreadCount;
    }

    public void setUserUnreadCount(int userUnreadCount) {
        this.userUnreadCount = userUnreadCount;
    }

    public int getMsgGroupAtUnread() {
        return msgGroupAtUnread;
    }

    public void setMsgGroupAtUnread(int msgGroupAtUnread) {
        this.msgGroupAtUnread = msgGroupAtUnread;
    }

    public String getMsgGroupAtUnreadIds() {
        return msgGroupAtUnreadIds;
    }

    public void setMsgGroupAtUnreadIds(String msgGroupAtUnreadIds) {
        this.msgGroupAtUnreadIds = msgGroupAtUnreadIds;
    }

    public int getMsgReceiptUnread() {
        return msgReceiptUnread;
    }

    public void setMsgReceiptUnread(int msgReceiptUnread) {
        this.msgReceiptUnread = msgReceiptUnread;
    }

    public String getMsgReceiptUnreadIds() {
        return msgReceiptUnreadIds;
    }

    public void setMsgReceiptUnreadIds(String msgReceiptUnreadIds) {
        this.msgReceiptUnreadIds = msgReceiptUnreadIds;
    }

    public boolean isEffective() {
        return effective;
    }

    public void setEffective(boolean effective) {
        this.effective = effective;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public long getTopTimestamp() {
        return topTimestamp;
    }

    public void setTopTimestamp(long topTimestamp) {
        this.topTimestamp = topTimestamp;
    }

    public String getFollowMsgIds() {
        return followMsgIds;
    }

    public void setFollowMsgIds(String followMsgIds) {
        this.followMsgIds = followMsgIds;
    }

    public boolean isFollowMe() {
        return followMe;
    }

    public void setFollowMe(boolean followMe) {
        this.followMe = followMe;
    }

    public String getDraftContent() {
        return draftContent;
    }

    public void setDraftContent(String draftContent) {
        this.draftContent = draftContent;
    }

    public boolean getDraftIsReceipt() {
        return draftIsReceipt;
    }

    public void setDraftIsReceipt(boolean draftIsReceipt) {
        this.draftIsReceipt = draftIsReceipt;
    }

    public long getDraftEditTime() {
        return draftEditTime;
    }

    public void setDraftEditTime(long draftEditTime) {
        this.draftEditTime = draftEditTime;
    }

    public long getChatId() {
        if (chatId != 0) {
            return chatId;
        }
        return gid != 0 ? gid : oppositeUid;
    }

    public int getChatType() {
        return type;
    }

    public void setChatType(int chatType) {
        this.type = chatType;
    }

    public long getTargetId() {
        return getChatId();
    }

    public String getName() {
        return TextUtils.isEmpty(groupName) ? oppositeDisplayName : groupName;
    }

    public String getAvatar() {
        return headMd5;
    }

    public String getDraft() {
        return draftContent;
    }

    public long getDraftTime() {
        return draftEditTime;
    }

    public boolean isDraftReceipt() {
        return draftIsReceipt;
    }

    public int getGroupAtUnread() {
        return msgGroupAtUnread;
    }

    public int getReceiptUnread() {
        return msgReceiptUnread;
    }

    public void setLatestSBaseMsgId(long latestSBaseMsgId) {
        this.latestBaseMsgId = latestSBaseMsgId;
    }

    public int isTop() {
        return isTop;
    }

    public void setTop(int isTop) {
        this.isTop = isTop;
    }

    public void setTopTimestamp(int topTimestamp) {
        this.topTimestamp = topTimestamp;
    }

    public String toLogString() {
        return "Conversation [id=" + id + ", type=" + type + ", chatId=" + getChatId() + ", isTop=" + isTop
                + ", topTimestamp=" + topTimestamp + ", msgKeyOne=" + msgKeyOne + ", unreadCount=" + unreadCount + "]";
    }
}
