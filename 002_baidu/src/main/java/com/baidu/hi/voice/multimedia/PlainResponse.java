package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

/**
 * Carries only the envelope fields of a parsed response, with no values read from its body.
 */
public class PlainResponse extends BaseResponse {
    public PlainResponse(BaseResponse baseResponse) {
        super();

        this.protocol = baseResponse.protocol;
        this.transport = baseResponse.transport;
        this.type = baseResponse.type;
        this.version = baseResponse.version;
        this.headers = baseResponse.headers;
        this.contentLength = baseResponse.contentLength;
        this.contentType = baseResponse.contentType;
        this.statusCode = baseResponse.statusCode;
        this.reason = baseResponse.reason;
    }
}
