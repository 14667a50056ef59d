package com.baidu.hi.receipt;

import com.baidu.hi.HiEvent;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.FriendInfo;

import java.util.List;

/**
 * Carries a receipt-detail result. Group chats use reads and unReads, which are lists of row
 * arrays, plus their counts; single chats use friends.
 */
public class ReceiptMsgDetailGettedEvent extends HiEvent {

    //是否是已读的
    private boolean isReaded;

    private boolean isDeleted;

    //此条已读/未读的数量
    private int readCount;
    private int unreadCount;


    private List<ReceiptDetailPersonData[]> unReads;
    private List<ReceiptDetailPersonData[]> reads;

    //新的
    private ChatMessage2 chatInformation;
    //旧的
    private ChatMessage2 oldChatInformation;

    private boolean isSuccess;
    private ReceiptDetail detail;


    //单聊的数据
    private FriendInfo friends;


    public ChatMessage2 getChatInformation() {
        return chatInformation;
    }

    public ReceiptDetail getDetail() {
        return detail;
    }

    public FriendInfo getFriends() {
        return friends;
    }

    public ChatMessage2 getOldChatInformation() {
        return oldChatInformation;
    }

    public int getReadCount() {
        return readCount;
    }

    public List<ReceiptDetailPersonData[]> getReads() {
        return reads;
    }

    public List<ReceiptDetailPersonData[]> getUnReads() {
        return unReads;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setChatInformation(ChatMessage2 chatInformation) {
        this.chatInformation = chatInformation;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setDetail(ReceiptDetail detail) {
        this.detail = detail;
    }

    public void setFriends(FriendInfo friends) {
        this.friends = friends;
    }

    public void setOldChatInformation(ChatMessage2 oldChatInformation) {
        this.oldChatInformation = oldChatInformation;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }

    public void setReads(List<ReceiptDetailPersonData[]> reads) {
        this.reads = reads;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setUnReads(List<ReceiptDetailPersonData[]> unReads) {
        this.unReads = unReads;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }


    /**
     * Omits isDeleted and oldChatInformation.
     */
    @Override
    public String toString() {
        return "ReceiptMsgDetailGettedEvent{" +
                "isSuccess=" + isSuccess +
                ", unReads=" + unReads +
                ", reads=" + reads +
                ", chatInformation=" + chatInformation +
                ", detail=" + detail +
                ", isReaded=" + isReaded +
                ", readCount=" + readCount +
                ", unreadCount=" + unreadCount +
                ", friends=" + friends +
                '}';
    }
}
