/*
 * Copies a base response's header fields and raw XML body into a topic status response type,
 * adding no fields and parsing nothing.
 */
package com.baidu.hi.bean.response;

public class TopicStatusResponse extends BaseResponse {

    public TopicStatusResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
    }

}
