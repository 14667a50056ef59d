/*
 * Mutable parameters of a message query: chat, msgId range, page size, sender, keyword or text,
 * type and time range.
 */
package com.baidu.hi.entity;

public class MessageQuery {

    public long chatId;
    public long endMsgId;

    public long startMsgId;

    public int pageSize;

    public long fromUid;

    /**
     * 查询关键字
     */
    public String keyword;

    /**
     * 查询文本语句
     */
    public String queryText;

    /**
     * 查询类型
     */
    public int type;

    /**
     * 开始时间
     */
    public long startTime;

    /**
     * 结束时间
     */
    public long endTime;
}
