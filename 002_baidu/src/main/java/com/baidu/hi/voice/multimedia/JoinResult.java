/*
 * Wraps a join result message, copying the base header fields and reading conference, member and
 * session details from the headers. Defaults are filled in for platform, scene, keepalive, reason
 * and session id.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

public class JoinResult extends BaseResponse {

    public final long baseMsgId;
    public final long uid;
    public final int confType;
    public final long id;
    public final long cid;
    public final int aliveNum;
    public String platform;
    public String scene;
    public final boolean keepAlive;
    public final int reason;
    public final String sessionId;


    public JoinResult(BaseResponse response) {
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

        baseMsgId = response.getLongHeader("s_basemsgid");
        uid = response.getLongHeader("uid");
        confType = response.getIntHeader("type");
        id = response.getLongHeader("id");
        cid = response.getLongHeader("cid");
        aliveNum = response.getIntHeader("alive_num");
        platform = response.getHeader("plat");
        scene = response.getHeader("scene");

        // An empty platform becomes "unknown" but a missing one stays null, whereas scene falls
        // back to "default" in both cases.
        if (platform != null && platform.isEmpty()) {
            platform = "unknown";
        }
        if (scene == null || scene.isEmpty()) {
            scene = "default";
        }
        // Any non-zero keepalive value, such as 2, counts as true, and 0 is given as the fallback.
        keepAlive = response.getIntHeaderOr("keepalive", 0) != 0;

        // The reason falls back to 1, not 0.
        reason = response.getIntHeaderOr("reason", 1);

        sessionId = response.getHeaderOr("sid", "");
    }
}
