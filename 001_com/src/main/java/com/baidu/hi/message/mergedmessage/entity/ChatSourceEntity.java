/*
 * Serializable record of the chat that a merged forward came from: its type, its id, its title and
 * the ids of the forwarded messages.
 */
package com.baidu.hi.message.mergedmessage.entity;

import com.baidu.hi.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：合并转发消息的来源会话
 */
public class ChatSourceEntity extends BaseEntity implements Serializable {
    private int chatType;

    private long chatId;

    /**
     * The title of the source chat, shown as the merged message's origin.
     */
    private String name;

    /**
     * Ids of the forwarded messages in the source chat.
     */
    private final List<Long> msgIds = new ArrayList<>();

    /**
     * Returns the live list itself. There is no setter, so callers fill the list through this
     * getter, and it is never null.
     */
    public List<Long> getMsgIds() {
        return msgIds;
    }

    public long getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getName() {
        return name;
    }

    public void setChatId(final long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(final int chatType) {
        this.chatType = chatType;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // msgIds is left out of the string, so the log line stays the same length however many
        // messages were forwarded.
        return "ChatSourceEntity{"
                + "chatType=" + chatType
                + ", chatId=" + chatId
                + ", name='" + name + '\''
                + '}';
    }
}
