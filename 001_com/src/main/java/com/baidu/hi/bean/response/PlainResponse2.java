/*
 * Copies the header fields and status code of a generic response; unlike the other response types
 * here, it does not copy the xml body.
 */
package com.baidu.hi.bean.response;

public class PlainResponse2 extends BaseResponse {

    public PlainResponse2(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
    }
}
