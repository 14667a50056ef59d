/*
 * Gives an already parsed response a plain type: the constructor copies its header fields, xml and
 * log id, so the frame can be handled apart from other response types.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

public class PlainResponse extends BaseResponse {
    public PlainResponse(BaseResponse baseResponse) {
        super();

        this.superCommand = baseResponse.superCommand;
        this.command = baseResponse.command;
        this.type = baseResponse.type;
        this.version = baseResponse.version;
        this.seq = baseResponse.seq;
        this.contentLength = baseResponse.contentLength;
        this.contentType = baseResponse.contentType;
        this.statusCode = baseResponse.statusCode;
        this.xml = baseResponse.xml;
        this.setLogId(baseResponse.getLogId());
    }
}
