/*
 * Requests offline messages for a user, starting from a given time and id, all passed as query
 * parameters.
 */
package com.baidu.hi.bean.command;

public class QueryOfflineMsgCommand extends BaseCommand {
    // 主人id
    private final long uid;
    // 需要拉取消息开始时间
    private final String startTime;
    // 需要拉取消息的开始id
    private final String startId;

    public QueryOfflineMsgCommand(long uid, String startTime, String startId) {
        super("query", "get_offline_msg", "4.0");
        this.uid = uid;
        this.startTime = startTime;
        this.startId = startId;
        // Runs after the fields are assigned, because addParams() reads them.
        addParams();
    }

    public static String getOfflineMsgKey() {
        return "query:get_offline_msg";
    }

    private void addParams() {
        addParam("uid", uid + "");
        addParam("start_time", startTime);
        addParam("start_id", startId);
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
