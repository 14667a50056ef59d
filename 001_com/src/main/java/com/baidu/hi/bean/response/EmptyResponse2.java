/*
 * Copies only the command, type, version, sequence and status headers from a packet, leaving
 * length, content type and XML unset.
 */
package com.baidu.hi.bean.response;

public class EmptyResponse2 extends BaseResponse {

    public EmptyResponse2(BaseResponse src) {
        this.superCommand = src.superCommand;
        this.command = src.command;
        this.type = src.type;
        this.version = src.version;
        this.seq = src.seq;
        this.statusCode = src.statusCode;
    }

}
