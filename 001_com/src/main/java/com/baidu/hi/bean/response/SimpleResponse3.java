/*
 * Wraps a generic response for callers that ignore its XML: it runs the FriendDeleteResponse
 * constructor with the response, then copies its header fields, XML and log id onto this object
 * again.
 */
package com.baidu.hi.bean.response;

/**
 * 不关注xml内容的应答
 */
public class SimpleResponse3 extends FriendDeleteResponse {
    public SimpleResponse3(BaseResponse response) {
        super(response);
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        setLogId(response.getLogId());
    }
}
