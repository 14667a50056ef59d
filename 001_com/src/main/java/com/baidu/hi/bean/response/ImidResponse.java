/*
 * Copies an already-read base response's headers, raw XML and log id, and exposes its "imid" long
 * header as a final field.
 */
package com.baidu.hi.bean.response;

public class ImidResponse extends BaseResponse {

    public final long imid;

    public ImidResponse(BaseResponse base) {
        superCommand = base.superCommand;
        command = base.command;
        type = base.type;
        version = base.version;
        seq = base.seq;
        contentLength = base.contentLength;
        contentType = base.contentType;
        statusCode = base.statusCode;
        xml = base.xml;
        this.imid = base.getLongHeader("imid");
        setLogId(base.getLogId());
    }
}
