/*
 * Per-app contact record: the agent and corp ids are fixed at construction, while the unread count
 * and the last message id can be changed later through their setters.
 */
package com.baidu.hi.eapp.entity;

/**
 * An enterprise app seen as a chat contact: the app (agent) of a corp, how many of its messages
 * are unread, and the id of the last message it sent, up to which a read mark goes to the server.
 */
public class EappContact {

    private final long agentId;
    private final long corpId;
    private int msgUnreadCount;
    /**
     * Not taken by the constructor, so it stays 0 until setLastMsgId is called.
     */
    private long lastMsgId;

    public EappContact(long agentId, long corpId, int msgUnreadCount) {
        this.agentId = agentId;
        this.corpId = corpId;
        this.msgUnreadCount = msgUnreadCount;
    }

    public long getAgentId() {
        return agentId;
    }

    public long getCorpId() {
        return corpId;
    }

    public int getMsgUnreadCount() {
        return msgUnreadCount;
    }

    public void setMsgUnreadCount(int msgUnreadCount) {
        this.msgUnreadCount = msgUnreadCount;
    }

    public long getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(long lastMsgId) {
        this.lastMsgId = lastMsgId;
    }
}
