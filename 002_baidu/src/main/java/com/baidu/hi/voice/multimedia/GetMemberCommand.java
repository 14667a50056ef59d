/*
 * Builds a paged get_member request for one conference. The constructor stores type, id, cid, sid,
 * start index, page size and timestamp, and initParams copies them into request parameters.
 * getCommandName gives the full command name used to match the reply.
 */
package com.baidu.hi.voice.multimedia;

public class GetMemberCommand extends MultimediaRequest{
    public final int confType;
    private final int startIdx;
    private final int pageSize;
    public final long timestamp;
    private final String sid;
    private final long cid;
    public final long id;

    public GetMemberCommand(int confType, long id, long cid, String sid, int startIdx,
                            int pageSize, long timestamp) {
        super("get_member");
        this.confType = confType;
        this.id = id;
        this.cid = cid;
        this.sid = sid;
        this.startIdx = startIdx;
        this.pageSize = pageSize;
        this.timestamp = timestamp;
        initParams();
    }

    public static String getCommandName() {
        return getCommand() + ":" + "get_member";
    }

    private void initParams() {
        addParam("type", String.valueOf(confType));
        addParam("id", String.valueOf(id));
        addParam("cid", String.valueOf(cid));
        addParam("start_idx", String.valueOf(startIdx));
        addParam("page_size", String.valueOf(pageSize));
        addParam("timestamp", String.valueOf(timestamp));
        // String.valueOf on a null sid sends the text "null" instead of leaving the parameter out.
        addParam("sid", String.valueOf(sid));
    }

    @Override
    protected String buildBody() {
        return null;
    }
}
