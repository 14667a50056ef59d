/*
 * Builds a paged topic:get_member request; every value goes through addParam, and buildContent
 * returns null.
 */
package com.baidu.hi.bean.command;

public class GetMemberCommand extends TopicCommand {
    public final long topicId;
    private final int timestamp;

    /**
     * startIdx is fixed at 0 and pageSize at 100, so callers choose only the page number.
     */
    private final int page, startIdx, pageSize;
    /**
     * Kept on the command for callers; it is never sent as a parameter.
     */
    public final boolean fromSync;

    public GetMemberCommand(final long topicId, final int timestamp, final int page, final boolean fromSync) {
        super("get_member", "3.1");
        this.topicId = topicId;
        this.timestamp = timestamp;

        this.page = page;
        this.startIdx = 0;
        this.pageSize = 100;
        this.fromSync = fromSync;

        initParams();
    }


    public static String getCommandName() {
        return "topic:get_member";
    }
    
    /**
     * All five parameters are always added, zero values included.
     */
    private void initParams() {
        addParam("topic_id", Long.valueOf(topicId).toString());
        addParam("page", Integer.valueOf(page).toString());
        addParam("timestamp", Integer.valueOf(timestamp).toString());
        addParam("start_idx", Integer.valueOf(startIdx).toString());
        addParam("page_size", Integer.valueOf(pageSize).toString());
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
