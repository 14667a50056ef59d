/*
 * Wraps a generic response as a cancel notification by copying the envelope fields and reading the
 * reason and cid headers; no body is parsed.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

/**
 * 多媒体取消结果。
 */
public class MultimediaCancelNotify extends BaseResponse {

    private final int reason;

    public final long cid;

    public MultimediaCancelNotify(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        this.setLogId(response.getLogId());
        this.reason = response.getIntHeader("reason");
        // cid is the only header value this class exposes publicly.
        this.cid = response.getLongHeader("cid");
    }
}
