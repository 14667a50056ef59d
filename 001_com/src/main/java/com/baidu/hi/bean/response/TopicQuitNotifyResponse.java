/*
 * Carries a topic quit notification: who left, which topic, its new owner and the message key. The
 * constructor copies the base fields, then reads each value once from the headers into a final
 * field.
 */
package com.baidu.hi.bean.response;

/**
 * The values come only from headers; the XML body is copied but not parsed.
 */
public class TopicQuitNotifyResponse extends BaseResponse {
    /**
     * All fields are final and assigned only in the constructor, so they cannot change after
     * construction.
     */
    public final long newOwnerId;
    public final long topicId;
    public final long msgKeyOne;
    public final long uid;
    public final String account;
    public final String userName;
    public final String topicName;

    public TopicQuitNotifyResponse(BaseResponse rsp) {
        superCommand = rsp.superCommand;
        command = rsp.command;
        type = rsp.type;
        version = rsp.version;
        seq = rsp.seq;
        contentLength = rsp.contentLength;
        contentType = rsp.contentType;
        statusCode = rsp.statusCode;
        xml = rsp.xml;
        // The long headers use getLongHeader; the string headers use getHeader.
        topicId = rsp.getLongHeader("topic_id");
        msgKeyOne = rsp.getLongHeader("s_basemsgid");
        uid = rsp.getLongHeader("uid");
        account = rsp.getHeader("lid");
        userName = rsp.getHeader("nickname");
        topicName = rsp.getHeader("topic_name");
        newOwnerId = rsp.getLongHeader("new_owner");
    }
}
