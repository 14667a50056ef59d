/*
 * Holds the outcome of a recall request. It logs the given response and copies its header fields
 * and status code, but it neither copies nor parses any XML body.
 */
package com.baidu.hi.bean.response;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.utils.LogUtil;

public class MsgRecallResponse extends BaseResponse {

    /**
     * Hides the inherited statusCode; the constructor sets this one.
     */
    public final StausCode statusCode;

    public MsgRecallResponse(BaseResponse response) {
        LogUtil.i("MsgRecallResponse", "MsgRecallResponse::response" + response);
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
    }
}
