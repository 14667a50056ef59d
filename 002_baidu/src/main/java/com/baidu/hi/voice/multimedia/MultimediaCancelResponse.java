/*
 * Wraps a generic response as a cancel message: copies the envelope fields and reads the base
 * message id, uid, conference type, id, cid and reason from headers. All values are final and
 * fixed at construction; no body is parsed.
 */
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


    public MultimediaCancelResponse(BaseResponse response) {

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
        this.baseMsgId = response.getLongHeader("s_basemsgid");
        this.uid = response.getLongHeader("uid");
        // confType comes from the type header, separate from the inherited type field copied
        // above.
        this.confType = response.getIntHeader("type");
        this.id = response.getLongHeader("id");
        this.cid = response.getLongHeader("cid");

        this.reason = response.getIntHeader("reason");
    }


}
