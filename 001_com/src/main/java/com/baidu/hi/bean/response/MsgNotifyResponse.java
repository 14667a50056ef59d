/*
 * Wraps a message notification. It copies the header fields, status and XML of the given response,
 * and lets ChatMessage.fillFromResponse fill notifyInfo from that same response.
 */
package com.baidu.hi.bean.response;

import com.baidu.hi.entity.ChatMessage;

public class MsgNotifyResponse extends BaseResponse {

    public final ChatMessage notifyInfo;

    public MsgNotifyResponse(BaseResponse response) {
        this.notifyInfo = new ChatMessage();
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        notifyInfo.fillFromResponse(response);
    }

    /**
     * Prints notifyInfo, followed by the base class text from super.toString.
     */
    @Override
    public String toString() {
        return "MsgNotifyResponse{" +
                "mn=" + notifyInfo +
                "} " + super.toString();
    }
}
