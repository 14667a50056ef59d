/*
 * Builds a "leave" multimedia request carried entirely in parameters, with no body. It marks the
 * scene as transfer or default and always sends keepalive 0.
 */
package com.baidu.hi.voice.multimedia;

public class LeaveRequest extends MultimediaRequest {

    public final int type;
    public final long id;
    public final long cid;
    public final int reason;
    private final int keepAliveValue;
    private final String scene;
    private final String sessionId;

    public LeaveRequest(int type, long id, long cid, String sessionId, int reason,
            boolean isTransfer) {
        super("leave");
        this.type = type;
        this.id = id;
        this.cid = cid;
        this.reason = reason;
        // Fixed at 0 here, because no constructor argument sets it.
        this.keepAliveValue = 0;
        this.scene = isTransfer ? "transfer" : "default";
        this.sessionId = sessionId;
        // Runs last so that every field it reads is already assigned.
        addParams();
    }

    public static String commandName() {
        return getCommand() + ":" + "leave";
    }

    public static String notifyCommandName() {
        // Adds the "_notify" suffix to the leave command name.
        return commandName() + "_notify";
    }

    private void addParams() {
        addParam("type", String.valueOf(type));
        addParam("id", String.valueOf(id));
        addParam("cid", String.valueOf(cid));
        addParam("reason", String.valueOf(reason));
        addParam("keepalive", String.valueOf(keepAliveValue));
        addParam("scene", scene);
        addParam("sid", sessionId);
    }

    @Override
    protected String buildBody() {
        return null;
    }
}
