package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

/**
 * Join notification; missing optional fields get defaults so that callers need no null checks for
 * them.
 */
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
        super.protocol = response.protocol;
        super.encoding = response.encoding;
        super.type = response.type;
        super.version = response.version;
        super.header = response.header;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.status = response.status;
        super.body = response.body;

        baseMsgId = response.getLong("s_basemsgid");
        uid = response.getLong("uid");
        confType = response.getInt("type");
        id = response.getLong("id");
        cid = response.getLong("cid");
        aliveNum = response.getInt("alive_num");
        platform = response.getString("plat");
        scene = response.getString("scene");

        // Only an empty platform becomes "unknown"; a missing (null) platform stays null.
        if (platform != null && platform.isEmpty()) {
            platform = "unknown";
        }
        if (scene == null || scene.isEmpty()) {
            scene = "default";
        }
        // Any non-zero keepalive counts as true; when it is absent the default is 0, which reads
        // as false.
        keepAlive = response.getIntOrDefault("keepalive", 0) != 0;

        // When the reason is absent it defaults to 1, not 0.
        reason = response.getIntOrDefault("reason", 1);

        sessionId = response.getStringOrDefault("sid", "");
    }
}
