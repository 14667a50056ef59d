/*
 * Copies a generic response's header fields and reads two headers, t and q, into final fields. It
 * passes -1 and 0L to the header helpers as fallback values.
 */
package com.baidu.hi.bean.response;

public class ValueResponse extends BaseResponse {
    public final int t;

    public final long q;

    public ValueResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        super.setLogId(response.getLogId());

        t = response.getIntHeaderOr("t", -1);
        q = response.getLongHeaderOr("q", 0L);
    }
}
