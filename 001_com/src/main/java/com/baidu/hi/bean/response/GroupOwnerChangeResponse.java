/*
 * Copies a packet's header fields, then reads the group id, new owner and base message id from its
 * named long headers into final fields.
 */
package com.baidu.hi.bean.response;

public class GroupOwnerChangeResponse extends BaseResponse {
    public final long gid;
    public final long newOwner;
    public final long baseMsgId;

    public GroupOwnerChangeResponse(BaseResponse src) {
        this.superCommand = src.superCommand;
        this.command = src.command;
        this.type = src.type;
        this.version = src.version;
        this.seq = src.seq;
        this.contentLength = src.contentLength;
        this.contentType = src.contentType;
        this.statusCode = src.statusCode;
        this.xml = src.xml;
        gid = src.getLongHeader("gid");
        newOwner = src.getLongHeader("new_owner");
        baseMsgId = src.getLongHeader("s_basemsgid");
    }
}
