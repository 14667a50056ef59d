/*
 * Builds the topic:get_msg_scheme request, whose only parameter is the topic id; buildContent
 * returns null.
 */
package com.baidu.hi.bean.command;

public class GetMsgSchemeCommand extends TopicCommand {
    
    public final long topicId;

    public GetMsgSchemeCommand(final long topicId) {
        super("get_msg_scheme", "3.2");
        this.topicId = topicId;
        initParams();
    }

    public static String getCommandName() {
        return "topic:get_msg_scheme";
    }

    private void initParams() {
        // The id is sent as its decimal string.
        addParam("topic_id", Long.valueOf(topicId).toString());
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
