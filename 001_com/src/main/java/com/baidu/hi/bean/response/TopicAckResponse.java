package com.baidu.hi.bean.response;

/**
 * Copies the header fields only and never parses the body, which stays in xml.
 */
public class TopicAckResponse extends BaseResponse {

    public TopicAckResponse(BaseResponse o) {
        superCommand = o.superCommand;
        command = o.command;
        type = o.type;
        version = o.version;
        seq = o.seq;
        contentLength = o.contentLength;
        contentType = o.contentType;
        statusCode = o.statusCode;
        xml = o.xml;
    }

}
