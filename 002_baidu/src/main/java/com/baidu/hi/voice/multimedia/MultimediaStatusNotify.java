package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

/**
 * Copies the envelope fields of a parsed response, then reads the status values from it once;
 * every body field is final, so none changes after construction.
 */
public class MultimediaStatusNotify extends BaseResponse {
    public final long cid;
    public final long from;
    public final int status;

    public final int codecType;
    public final int netStatus;
    public final int lostRate;

    public MultimediaStatusNotify(BaseResponse baseResponse) {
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

        this.from = baseResponse.getLong("from");
        this.cid = baseResponse.getLong("cid");
        this.status = baseResponse.getInt("status");
        // These three keys pass -1 as the fallback value, while from, cid and status use the
        // getters without one.
        this.codecType = baseResponse.getInt("codec_type", -1);
        this.netStatus = baseResponse.getInt("net_status", -1);
        this.lostRate = baseResponse.getInt("lost_rate", -1);
    }

    @Override
    public String toString() {
        return "MultimediaStatusNotify{" +
                "from=" + from +
                ", cid=" + cid +
                ", status=" + status +
                ", codecType=" + codecType +
                ", netStatus=" + netStatus +
                ", lostRate=" + lostRate +
                '}';
    }
}
