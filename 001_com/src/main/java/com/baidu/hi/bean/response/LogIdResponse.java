package com.baidu.hi.bean.response;

/**
 * Copies the header fields and carries the log id along for tracing.
 */
public class LogIdResponse extends BaseResponse {

    public LogIdResponse(BaseResponse src) {
        this.superCommand = src.superCommand;
        this.command = src.command;
        this.type = src.type;
        this.version = src.version;
        this.seq = src.seq;
        this.contentLength = src.contentLength;
        this.contentType = src.contentType;
        this.statusCode = src.statusCode;
        this.xml = src.xml;
        this.setLogId(src.getLogId());
    }
}
