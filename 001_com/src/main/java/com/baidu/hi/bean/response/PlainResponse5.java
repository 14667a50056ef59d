/*
 * Copies the nine protocol fields of a parsed BaseResponse without parsing the body; the header
 * map of the copy starts empty.
 */
package com.baidu.hi.bean.response;

public class PlainResponse5 extends BaseResponse {
    public PlainResponse5(BaseResponse response) {
        super();
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
    }

}
