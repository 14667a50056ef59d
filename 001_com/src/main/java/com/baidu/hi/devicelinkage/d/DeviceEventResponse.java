/*
 * Wraps a base response by copying its header fields and raw xml body into a new object; unlike
 * the notify response, it parses nothing.
 */
package com.baidu.hi.devicelinkage.d;

import com.baidu.hi.bean.response.BaseResponse;

public class DeviceEventResponse extends BaseResponse {
    public DeviceEventResponse(BaseResponse baseResponse) {
        this.superCommand = baseResponse.superCommand;
        this.command = baseResponse.command;

        this.type = baseResponse.type;
        this.version = baseResponse.version;
        this.seq = baseResponse.seq;
        this.contentLength = baseResponse.contentLength;
        this.contentType = baseResponse.contentType;
        this.statusCode = baseResponse.statusCode;
        this.xml = baseResponse.xml;

    }
}
