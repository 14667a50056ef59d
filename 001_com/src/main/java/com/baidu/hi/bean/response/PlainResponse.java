/*
 * Copies the command, type, version, sequence, length, content type, status and XML of a packet,
 * and parses nothing.
 */
package com.baidu.hi.bean.response;

public class PlainResponse extends BaseResponse {

    public PlainResponse(BaseResponse src) {
        this.superCommand = src.superCommand;
        this.command = src.command;
        this.type = src.type;
        this.version = src.version;
        this.seq = src.seq;
        this.contentLength = src.contentLength;
        this.contentType = src.contentType;
        this.statusCode = src.statusCode;
        this.xml = src.xml;
    }
}
