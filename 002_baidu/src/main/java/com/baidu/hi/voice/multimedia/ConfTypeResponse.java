package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

/**
 * Copies the base response and reads only the conference type; the body is not parsed.
 */
public class ConfTypeResponse extends BaseResponse {

    private final int confType;

    public ConfTypeResponse(BaseResponse response) {
        super.protocol = response.protocol;
        super.encoding = response.encoding;
        super.type = response.type;
        super.version = response.version;
        super.header = response.header;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.status = response.status;
        super.body = response.body;

        confType = response.getInt("type");
    }
}
