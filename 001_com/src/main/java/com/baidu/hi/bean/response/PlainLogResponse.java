/*
 * Wraps a response by copying its header fields and log id from the given BaseResponse; unlike the
 * other wrappers here, it leaves the XML body behind.
 */
package com.baidu.hi.bean.response;

public class PlainLogResponse extends BaseResponse {

    public PlainLogResponse(BaseResponse rsp) {
        this.superCommand = rsp.superCommand;
        this.command = rsp.command;
        this.type = rsp.type;
        this.version = rsp.version;
        this.seq = rsp.seq;
        this.contentLength = rsp.contentLength;
        this.contentType = rsp.contentType;
        this.statusCode = rsp.statusCode;
        setLogId(rsp.getLogId());
    }
}
