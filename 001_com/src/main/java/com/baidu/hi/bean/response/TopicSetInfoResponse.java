/*
 * Wraps the reply to a topic set-info request. The constructor copies the base header fields and
 * the body so that callers can check the status code.
 */
package com.baidu.hi.bean.response;

/**
 * Copies the base fields only; no header or body is parsed.
 */
public class TopicSetInfoResponse extends BaseResponse {
    /**
     * 构造函数
     *
     * @param rsp BaseResponse
     */
    public TopicSetInfoResponse(BaseResponse rsp) {
        superCommand = rsp.superCommand;
        command = rsp.command;
        type = rsp.type;
        version = rsp.version;
        seq = rsp.seq;
        contentLength = rsp.contentLength;
        contentType = rsp.contentType;
        statusCode = rsp.statusCode;
        xml = rsp.xml;
    }
}
