package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

/**
 * 多媒体取消结果。
 */
public class MultimediaCancelNotify extends BaseResponse {

    /**
     * Private with no getter, so nothing outside this class can read it.
     */
    private final int reason;

    public final long cid;

    /**
     * Reads only reason and cid from the header parameters. The body is copied but not parsed.
     */
    public MultimediaCancelNotify(BaseResponse response) {
        this.ofid = response.ofid;
        this.oeid = response.oeid;
        this.type = response.type;
        this.version = response.version;
        this.clazz = response.clazz;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.responseCode = response.responseCode;
        this.desccontent = response.desccontent;
        this.reason = response.getIntValue("reason");
        this.cid = response.getLongValue("cid");
    }
}
