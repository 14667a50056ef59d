/*
 * Re-types a generic response for the cancel-manager reply by copying its header fields and xml
 * one by one.
 */
package com.baidu.hi.bean.response;

/**
 * 应答 “取消群管理员”
 */
public class GroupDeleteManagerResponse extends BaseResponse {
    /**
     * Copies only the header fields. The body is kept untrimmed and not parsed.
     */
    public GroupDeleteManagerResponse(BaseResponse baseResponse) {
        superCommand = baseResponse.superCommand;
        command = baseResponse.command;
        type = baseResponse.type;
        version = baseResponse.version;
        seq = baseResponse.seq;
        contentLength = baseResponse.contentLength;
        contentType = baseResponse.contentType;
        statusCode = baseResponse.statusCode;
        // No setLogId call follows, so, unlike most sibling wrappers, the source's log id is not
        // carried over.
        xml = baseResponse.xml;
    }
}
