package com.baidu.hi.bean.response;

/**
 * Copies the header fields only; the body is kept raw in xml and never parsed.
 */
public class TopicStatusResponse extends BaseResponse {

    public TopicStatusResponse(BaseResponse o) {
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
