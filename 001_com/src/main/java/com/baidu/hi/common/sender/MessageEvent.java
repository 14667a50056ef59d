/*
 * Carries a batch of chat messages in a notification, with an event type and a request type that
 * both start at 1. Messages come in already converted, converted one at a time from stored rows,
 * or as a whole list that replaces the current one. Unconfirmed messages are kept in a separate
 * list. The main list is created lazily, so getList returns null until something is added.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.transaction.NotifyMessage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息事件
 */
public class MessageEvent extends NotifyMessage {

    private List<ChatMessage2> messages;

    private List<ChatMessage2> unconfirmedMessages;

    private int eventType = 1;

    private int requestType = 1;

    /** Whether a receiver already consumed the event; nothing marks events yet. */
    private boolean handled;

    public void addMessage(ChatMessage2 message) {
        if (message != null) {
            if (messages == null) {
                messages = new ArrayList<ChatMessage2>();
            }
            this.messages.add(message);
        }
    }

    /**
     * A null message is ignored; both conversion flags are passed as false.
     */
    public void addConverted(MessageChat message) {
        if (message != null) {
            if (messages == null) {
                messages = new ArrayList<ChatMessage2>();
            }
            ChatMessage2 converted = MessageManager.getInstance().toChatMessage(message, false, false);
            this.messages.add(converted);
        }
    }

    /**
     * Null or empty input leaves the current list untouched instead of clearing it; otherwise it
     * replaces any messages added before.
     */
    public void setMessages(List<MessageChat> messages, Boolean isDeleted) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        this.messages = MessageManager.getInstance().toChatMessages(messages, isDeleted, false);
    }

    /**
     * Same null and empty rule as setMessages.
     */
    public void setUnconfirmedMessages(List<MessageChat> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        this.unconfirmedMessages = MessageManager.getInstance().toChatMessages(messages, false, false);
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getEventType() {
        return eventType;
    }

    public List<ChatMessage2> getList() {
        return messages;
    }

    public List<ChatMessage2> getUnconfirmedMessages() {
        return unconfirmedMessages;
    }

    public int getRequestType() {
        return requestType;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * Counts only the main list, not the unconfirmed messages.
     */
    public boolean isEmpty() {
        return this.messages == null || this.messages.isEmpty();
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
