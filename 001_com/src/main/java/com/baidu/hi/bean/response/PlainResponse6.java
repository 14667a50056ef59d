/*
 * The AddFriendResponse constructor runs first on the base response. The header fields, raw XML
 * and log id are then copied onto this instance again.
 */
package com.baidu.hi.bean.response;

public class PlainResponse6 extends AddFriendResponse {

    public PlainResponse6(BaseResponse base) {
        super(base);
        superCommand = base.superCommand;
        command = base.command;
        type = base.type;
        version = base.version;
        seq = base.seq;
        contentLength = base.contentLength;
        contentType = base.contentType;
        statusCode = base.statusCode;
        xml = base.xml;
        setLogId(base.getLogId());
    }
}
