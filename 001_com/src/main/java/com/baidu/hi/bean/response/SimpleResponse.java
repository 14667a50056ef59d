/*
 * Copies only the routing fields and status code from a response, leaving content length, content
 * type and xml unset.
 */
package com.baidu.hi.bean.response;

public class SimpleResponse extends BaseResponse {

    public SimpleResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.statusCode = response.statusCode;
    }
}
