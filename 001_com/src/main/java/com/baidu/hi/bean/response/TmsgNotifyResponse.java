/*
 * Wraps a message received in a temporary session. After copying the base fields, it hands the
 * original response to ChatMessage.fillFromResponse, which fills the notify message.
 */
package com.baidu.hi.bean.response;

import com.baidu.hi.entity.ChatMessage;

/**
 * msg:tmsg_request（R）：临时会话里收到的消息，消息字段由 ChatMessage 从原响应解析.
 */
public class TmsgNotifyResponse extends BaseResponse {

    public final ChatMessage notify;

    public TmsgNotifyResponse(BaseResponse response) {
        this.notify = new ChatMessage();
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        // Fills the message from the source response, so the message parsing does not depend on
        // the fields copied into this object.
        notify.fillFromResponse(response);
    }
}
