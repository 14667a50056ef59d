/*
 * Builds a "join" multimedia request whose content travels entirely in parameters, with no body.
 * The constructor copies the call's id, cid and session key along with the media settings, then
 * adds them all as string parameters. commandName and notifyCommandName give the matching command
 * strings.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.VoiceCall;

public class JoinRequest extends MultimediaRequest {

    private final int confType;
    private final long id;
    private final long cid;
    private final int mediaType;
    private final int mediaDirection;
    private final int codecType;
    private final boolean keepAlive;
    private final String sessionId;

    public JoinRequest(int mediaType, int mediaDirection, int codecType, int confType,
            VoiceCall call, boolean keepAlive) {
        super("join");
        this.mediaType = mediaType;
        this.mediaDirection = mediaDirection;
        this.codecType = codecType;
        this.confType = confType;
        this.id = call.getId();
        this.cid = call.getCid();
        this.keepAlive = keepAlive;
        this.sessionId = call.getSessionKey();

        // Must run after every field is assigned, because addParams reads those fields.
        addParams();
    }

    public static String commandName() {
        return getCommand() + ":" + "join";
    }

    public static String notifyCommandName() {
        // Appends "_notify" to the join command, so "<command>:join" becomes
        // "<command>:join_notify".
        return commandName() + "_notify";
    }

    private void addParams() {
        addParam("type", String.valueOf(confType));
        addParam("id", String.valueOf(id));
        addParam("cid", String.valueOf(cid));
        addParam("media_type", String.valueOf(mediaType));
        addParam("media_dire", String.valueOf(mediaDirection));
        addParam("codec_type", String.valueOf(codecType));
        // The boolean is sent as "1" or "0".
        addParam("keepalive", keepAlive ? "1" : "0");
        addParam("sid", sessionId);
    }

    @Override
    protected String buildBody() {
        return null;
    }
}
