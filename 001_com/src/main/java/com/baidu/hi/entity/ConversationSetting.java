/*
 * Keeps a chat's pin state keyed by chat id and chat type; both are final and set at construction,
 * so the key never changes, and only topStatus can be changed.
 */
package com.baidu.hi.entity;

/**
 * The pin state of one chat, named by its chat id and chat type.
 */
public class ConversationSetting {

    private final long chatId;

    private final int chatType;

    private int topStatus;

    public ConversationSetting(long chatId, int chatType) {
        this.chatId = chatId;
        this.chatType = chatType;
    }

    public long getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public int getTopStatus() {
        return topStatus;
    }

    public void setTopStatus(int topStatus) {
        this.topStatus = topStatus;
    }
}
