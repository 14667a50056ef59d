/*
 * Wraps the reply to a member deletion by copying the header fields and XML body of a generic
 * BaseResponse; nothing is parsed or derived.
 */
package com.baidu.hi.bean.response;

/**
 * 应答 “删除成员”
 *
 */
public class DeleteMemberResponse extends BaseResponse {
    public DeleteMemberResponse(BaseResponse baseResponse) {
        superCommand = baseResponse.superCommand;
        command = baseResponse.command;
        type = baseResponse.type;
        version = baseResponse.version;
        seq = baseResponse.seq;
        contentLength = baseResponse.contentLength;
        contentType = baseResponse.contentType;
        statusCode = baseResponse.statusCode;
        xml = baseResponse.xml;
    }
}
