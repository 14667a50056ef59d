/*
 * Copies the header fields, xml and log id like the sibling wrappers, and carries the body over as
 * well.
 */
package com.baidu.hi.bean.response;

/**
 * voicesvr 的返回：命令体是二进制数据，原样保存在 body 中。
 */
public class BinaryResponse extends BaseResponse {

    public BinaryResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        // Among the wrappers shown, body is copied only here; this copy is what keeps the binary
        // payload.
        this.body = response.body;
        setLogId(response.getLogId());
    }
}
