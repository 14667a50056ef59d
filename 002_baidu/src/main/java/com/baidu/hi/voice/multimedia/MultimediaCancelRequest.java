/*
 * Builds the cancel command for a call: the constructor stores the call identifiers and cancel
 * reason, then registers them as parameters after the base class's uid and plat. The request
 * carries no XML body.
 */
package com.baidu.hi.voice.multimedia;

/**
 * 多媒体取消请求。
 */

public class MultimediaCancelRequest extends MultimediaRequest {

    private final String sessionId;

    private final long id;

    private final long cid;

    private final int reason;

    private final int type;

    public MultimediaCancelRequest(int type, long id, long cid, String sessionId, int reason) {
        super("cancel");
        this.type = type;
        this.id = id;
        this.cid = cid;
        this.reason = reason;
        this.sessionId = sessionId;
        // Must come after the assignments, since it reads the fields.
        addCommonParams();
    }

    public static String getCancelCommand() {
        return MultimediaRequest.getCommand() + ":" + "cancel";
    }

    /**
     * Yields "multimedia:cancel_notify".
     */
    public static String getCancelNotifyCommand() {
        return getCancelCommand() + "_notify";
    }

    private void addCommonParams() {
        addParam("type", String.valueOf(type));
        addParam("id", String.valueOf(id));
        addParam("cid", String.valueOf(cid));
        addParam("reason", String.valueOf(reason));
        // String.valueOf on a null sessionId yields the text "null".
        addParam("sid", String.valueOf(sessionId));
    }

    /**
     * 获取xml字符串。
     *
     * @return xml字符串
     */
    @Override
    protected String buildBody() {
        // Returns null because every value travels in the parameters.
        return null;
    }

}
