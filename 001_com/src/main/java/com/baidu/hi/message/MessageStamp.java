/*
 * Mutable holder for a message's session ID, int message ID and time. Time has only a setter, and
 * getMessageId widens the int to long.
 */
package com.baidu.hi.message;

/**
 * 标记一条消息的一些属性的实体类。
 */
public class MessageStamp {
    private long sessionId;
    private int messageId;
    private long time;

    public long getSessionId() {
        return sessionId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
