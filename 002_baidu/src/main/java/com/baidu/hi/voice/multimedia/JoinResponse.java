/*
 * Wraps the reply to a join request, copying the base header fields and reading the conference
 * type from the headers.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;

public class JoinResponse extends BaseResponse {
    public final int confType;
    public long cid;
    public int relayId;
    public String sessionId;

    public JoinResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        setLogId(response.getLogId());

        confType = response.getIntHeader("type");

        // The cid, session id and relay id are only read on success; otherwise they keep their
        // defaults of 0, null and 0.
        if (statusCode == StausCode.SUCCESS) {
            this.cid = response.getLongHeader("cid");
            this.sessionId = response.getHeader("sid");
            relayId = response.getIntHeader("relay_id");
        }
    }
}
