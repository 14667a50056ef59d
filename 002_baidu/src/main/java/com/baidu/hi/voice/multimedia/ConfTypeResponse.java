/*
 * Wraps an already parsed base response, copying its header fields and log id, and exposes the
 * conference type read from the "type" header.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

public class ConfTypeResponse extends BaseResponse {

    private final int confType;

    public ConfTypeResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        setLogId(response.getLogId());

        // The value comes from the source response's headers, not from the fields copied above.
        confType = response.getIntHeader("type");
    }
}
