/*
 * Wraps a generic response by copying its header fields and raw body without any parsing, leaving
 * the body for later handling.
 */
package com.baidu.hi.bean.response;

public class PassthroughResponse extends BaseResponse {

    public PassthroughResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        xml = response.xml;
    }
    
}
