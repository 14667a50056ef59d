/*
 * Wraps an already parsed base response for a topic acknowledgement, copying its header fields and
 * raw XML body without parsing anything further.
 */
package com.baidu.hi.bean.response;

public class TopicAckResponse extends BaseResponse {

    public TopicAckResponse(BaseResponse response) {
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
