package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

/**
 * 多媒体取消消息。
 */
public class MultimediaCancelResponse extends BaseResponse {

    public final long uid;

    public final int reason;

    public final long cid;

    public final long id;

    public final long baseMsgId;

    public final int confType;


    /**
     * Only header parameters are read here. The body is copied but never parsed.
     */
    public MultimediaCancelResponse(BaseResponse response) {

        this.ofid = response.ofid;
        this.oeid = response.oeid;
        this.type = response.type;
        this.version = response.version;
        this.clazz = response.clazz;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.responseCode = response.responseCode;
        this.desccontent = response.desccontent;
        this.baseMsgId = response.getLongValue("s_basemsgid");
        this.uid = response.getLongValue("uid");
        this.confType = response.getIntValue("type");
        this.id = response.getLongValue("id");
        this.cid = response.getLongValue("cid");

        // The reason value is exposed as received, without being mapped or checked.
        this.reason = response.getIntValue("reason");
    }


}
