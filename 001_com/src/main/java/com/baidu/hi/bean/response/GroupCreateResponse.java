/*
 * Wraps the reply to a group creation by copying the generic BaseResponse's header fields and
 * body, and reads the new group's id from its gid header.
 */
package com.baidu.hi.bean.response;

/**
 * 应答 “创建群”
 *
 */
public class GroupCreateResponse extends BaseResponse {

    private final long gid;

    public GroupCreateResponse(BaseResponse baseResponse) {
        superCommand = baseResponse.superCommand;
        command = baseResponse.command;
        type = baseResponse.type;
        version = baseResponse.version;
        seq = baseResponse.seq;
        contentLength = baseResponse.contentLength;
        contentType = baseResponse.contentType;
        statusCode = baseResponse.statusCode;
        xml = baseResponse.xml;

        // The id comes from the header, not from the XML body.
        gid = baseResponse.getLongHeader("gid");
    }

    public long getGid() {
        return gid;
    }
}
