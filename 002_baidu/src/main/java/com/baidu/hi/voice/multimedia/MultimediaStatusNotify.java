/*
 * Turns a parsed response into a status notice: copies the header fields and log id, then reads
 * the sender, conference id, status and three media measures from named headers into final fields.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

public class MultimediaStatusNotify extends BaseResponse {
    public final long cid;
    public final long from;
    public final int status;

    public final int codecType;
    public final int netStatus;
    public final int lostRate;

    public MultimediaStatusNotify(BaseResponse baseResponse) {
        super();

        this.superCommand = baseResponse.superCommand;
        this.command = baseResponse.command;
        this.type = baseResponse.type;
        this.version = baseResponse.version;
        this.seq = baseResponse.seq;
        this.contentLength = baseResponse.contentLength;
        this.contentType = baseResponse.contentType;
        this.statusCode = baseResponse.statusCode;
        this.xml = baseResponse.xml;
        this.setLogId(baseResponse.getLogId());

        // from, cid and status are read with getLongHeader and getIntHeader, with no fallback
        // value given here.
        this.from = baseResponse.getLongHeader("from");
        this.cid = baseResponse.getLongHeader("cid");
        this.status = baseResponse.getIntHeader("status");
        // The three media headers are read with -1 as the fallback value.
        this.codecType = baseResponse.getIntHeaderOr("codec_type", -1);
        this.netStatus = baseResponse.getIntHeaderOr("net_status", -1);
        this.lostRate = baseResponse.getIntHeaderOr("lost_rate", -1);
    }

    @Override
    public String toString() {
        // Lists only the six header values, not the copied base fields.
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
