package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

/**
 * Like PlainResponse, it keeps only the envelope fields of the parsed response.
 */
public class AckResponse extends BaseResponse {
    public AckResponse(BaseResponse baseResponse) {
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
