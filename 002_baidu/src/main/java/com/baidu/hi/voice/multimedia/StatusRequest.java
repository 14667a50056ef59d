/*
 * Builds a status request for a conference: the constructor stores cid, session id and status and
 * adds them as the cid, status and sid parameters, and the request has no body.
 */
package com.baidu.hi.voice.multimedia;

public class StatusRequest extends MultimediaRequest {
    private final String sessionId;
    private final long cid;
    private final int status;

    public StatusRequest(long cid, String sessionId, int status) {
        super("status");

        this.cid = cid;
        this.status = status;
        this.sessionId = sessionId;

        fillParams();
    }

    public static String getStatusCommand() {
        // Gives the parent command followed by ":status"; getStatusNotifyCommand appends "_notify"
        // to that.
        return MultimediaRequest.getCommand() + ":" + "status";
    }

    public static String getStatusNotifyCommand() {
        return StatusRequest.getStatusCommand() + "_notify";
    }

    private void fillParams() {
        addParam("cid", String.valueOf(cid));
        addParam("status", String.valueOf(status));
        addParam("sid", String.valueOf(sessionId));
    }

    @Override
    protected String buildBody() {
        return null;
    }
}
