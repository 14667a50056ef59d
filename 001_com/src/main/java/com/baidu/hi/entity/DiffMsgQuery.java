/*
 * Plain holder of the paging window for a server message fetch: the start and the stop position
 * are each a pair of a base msg id and a msg id2, and all fields are public, with no checks on
 * them.
 */
package com.baidu.hi.entity;

/**
 * One chat's range of messages to fetch from the server, between a start and a stop message key,
 * at most pageSize of them.
 */
public class DiffMsgQuery {

    /** Chat type of the chat. */
    public int type;

    public long chatId;

    /** Sender to fetch from, or 0 for all. */
    public long fromUid;

    public int pageSize;

    public long startBaseMsgId;

    public long startMsgId2;

    /** 0 means no lower bound. */
    public long stopBaseMsgId;

    public long stopMsgId2;

    /** The bound device's id and key, when the query is for a bound device. */
    public String bindDeviceId;

    public String bindKey;
}
