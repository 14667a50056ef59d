package com.baidu.hi.message.mergedmessage.entity;

import com.baidu.hi.BaseEntity;

import java.io.Serializable;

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
        return "ChatSourceEntity{"
                + "chatType=" + chatType
                + ", chatId=" + chatId
                + ", name='" + name + '\''
                + '}';
    }
}
