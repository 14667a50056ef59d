package com.baidu.hi.bean.command;

/**
 * Only topic_id and timestamp are sent; sinceTime and includeDetails are kept on the command but
 * never become parameters.
 */
public class GetTopicCommand extends TopicCommand {

    public final long sinceTime;
    public final long topicId;
    private final int timestamp;
    public final boolean includeDetails;

    public GetTopicCommand(final long topicId, final int timestamp, final long sinceTime, final boolean includeDetails) {
        super("get", "3.1");
        this.topicId = topicId;
        this.timestamp = timestamp;

        this.sinceTime = sinceTime;
        this.includeDetails = includeDetails;

        initParams();
    }

    public static String getCommandName() {
        return "topic:get";
    }

    private void initParams() {
        addParam("topic_id", Long.valueOf(topicId).toString());
        addParam("timestamp", Integer.valueOf(timestamp).toString());
    }

    @Override
    protected String buildBody() {
        // A null body means the request consists of parameters only.
        return null;
    }
}
