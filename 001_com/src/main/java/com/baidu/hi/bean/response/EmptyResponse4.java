/*
 * Carries no parsed body; it only copies the header fields, raw XML and log id of an already-read
 * base response.
 */
package com.baidu.hi.bean.response;

public class EmptyResponse4 extends BaseResponse {

    public EmptyResponse4(BaseResponse base) {
        superCommand = base.superCommand;
        command = base.command;
        type = base.type;
        version = base.version;
        seq = base.seq;
        contentLength = base.contentLength;
        contentType = base.contentType;
        statusCode = base.statusCode;
        xml = base.xml;
        setLogId(base.getLogId());
    }
}
