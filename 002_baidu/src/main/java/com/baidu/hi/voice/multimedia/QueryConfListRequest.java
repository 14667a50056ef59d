/*
 * Builds a "query_conf_list" multimedia request that carries uid, time, index and limit as
 * parameters, with no body. The given listener is kept in a public field and is not sent.
 */
package com.baidu.hi.voice.multimedia;

public class QueryConfListRequest extends MultimediaRequest {

    public final long uid;
    public final long time;
    public final int index;
    public final int limit;
    public final OfflineQueryResult listener;

    public QueryConfListRequest(long uid, long time, int index, int limit,
            OfflineQueryResult listener) {
        super("query_conf_list");
        this.uid = uid;
        this.time = time;
        this.index = index;
        this.limit = limit;
        this.listener = listener;
        // Values are sent exactly as given, so index 0 and limit 20 become index=0 and limit=20.
        addParams();
    }

    public static String commandName() {
        return getCommand() + ":" + "query_conf_list";
    }

    private void addParams() {
        addParam("uid", String.valueOf(uid));
        addParam("time", String.valueOf(time));
        addParam("index", String.valueOf(index));
        addParam("limit", String.valueOf(limit));
    }

    @Override
    protected String buildBody() {
        return null;
    }
}
