/*
 * One message inside a merged message, holding the sender id, sender name and type, the message
 * body, the message id and a timestamp kept as a string. It is a serializable bean with plain
 * getters and setters.
 */
package com.baidu.hi.message.mergedmessage.entity;

import com.baidu.hi.BaseEntity;

import java.io.Serializable;

/**
 * 类描述：融合消息的子消息
 */
public class SubMessage extends BaseEntity implements Serializable {
    private long from;
    private String fromName;
    private int fromType;
    private String msgBody;
    private long msgId;
    /**
     * Kept as text rather than a number, so no parsing or ordering happens here.
     */
    private String timestamp;

    public long getFrom() {
        return from;
    }

    public String getFromName() {
        return fromName;
    }

    public int getFromType() {
        return fromType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setFrom(final long from) {
        this.from = from;
    }

    public void setFromName(final String fromName) {
        this.fromName = fromName;
    }

    public void setFromType(final int fromType) {
        this.fromType = fromType;
    }

    public void setMsgBody(final String msgBody) {
        this.msgBody = msgBody;
    }

    public void setMsgId(final long msgId) {
        this.msgId = msgId;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Logs only the id, sender, timestamp and body; fromName and fromType are left out of the
        // output.
        return "SubMessage{"
                + "msgId=" + msgId
                + ", from=" + from
                + ", timestamp=" + timestamp
                + ", msgBody='" + msgBody + '\'' + '}';
    }
}
