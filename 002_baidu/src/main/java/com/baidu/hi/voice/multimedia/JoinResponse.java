package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;

/**
 * Only confType is read whatever the status; cid, sessionId and relayId stay at 0 or null unless
 * the reply succeeded.
 */
public class JoinResponse extends BaseResponse {
    public final int confType;
    public long cid;
    public int relayId;
    public String sessionId;

    public JoinResponse(BaseResponse response) {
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

        if (status == StausCode.SUCCESS) {
            this.cid = response.getLong("cid");
            this.sessionId = response.getString("sid");
            relayId = response.getInt("relay_id");
        }
    }
}
