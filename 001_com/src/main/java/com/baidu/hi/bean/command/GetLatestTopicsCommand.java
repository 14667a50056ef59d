/*
 * Builds the topic:get_latest_topics request from a time range and a count, all sent as
 * parameters; buildContent returns null.
 */
package com.baidu.hi.bean.command;

public class GetLatestTopicsCommand extends TopicCommand {
    private final long startTime;
    private final long endTime;
    private final int count;

    public GetLatestTopicsCommand(final long start, final long end, final int count) {
        super("get_latest_topics", "3.1");
        startTime = start;
        endTime = end;
        this.count = count;
        initParams();
    }


    public static String getCommandName() {
        return "topic:get_latest_topics";
    }

    /**
     * A zero value is treated as unset and omitted: start 0, end 1000 and count 20 send only
     * end_time and count.
     */
    private void initParams() {
        if (startTime != 0) {
            addParam("start_time", Long.toString(startTime));
        }
        if (endTime != 0) {
            addParam("end_time", Long.toString(endTime));
        }
        if (count != 0) {
            addParam("count", Integer.toString(count));
        }
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
