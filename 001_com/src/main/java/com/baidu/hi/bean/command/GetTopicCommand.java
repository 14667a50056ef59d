/*
 * Builds the topic:get request with topic_id and timestamp as parameters and a null body from
 * buildContent.
 */
package com.baidu.hi.bean.command;

/**
 * Only topic_id and timestamp are sent; msgKey and fetchDetails are kept on the command but
 * never become parameters.
 */
public class GetTopicCommand extends TopicCommand {

    public final long msgKey;
    public final long topicId;
    /**
     * An int, sent as its decimal string through Integer.valueOf.
     */
    private final int timestamp;
    public final boolean fetchDetails;

    public GetTopicCommand(final long topicId, final int timestamp, final long msgKey, final boolean fetchDetails) {
        super("get", "3.1");
        this.topicId = topicId;
        this.timestamp = timestamp;

        this.msgKey = msgKey;
        this.fetchDetails = fetchDetails;

        // Must follow the field assignments, since initParams reads topicId and timestamp.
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
    protected String buildContent() {
        return null;
    }
}
