/*
 * Plain serializable holder for the chat that a merged message is forwarded into, pairing an
 * integer chat type with a long chat id; toString prints both for logging.
 */
package com.baidu.hi.message.mergedmessage.entity;

import com.baidu.hi.BaseEntity;

import java.io.Serializable;

/**
 * 类描述：转发的目标跟会话
 */
public class ChatDestinationEntity extends BaseEntity implements Serializable {
    private int chatType;

    /**
     * Both fields default to 0 until their setters are called.
     */
    private long chatId;

    public long getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatId(final long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(final int chatType) {
        this.chatType = chatType;
    }

    @Override
    public String toString() {
        return "ChatDestinationEntity{"
                + "chatType=" + chatType
                + ", chatId=" + chatId
                + '}';
    }
}
