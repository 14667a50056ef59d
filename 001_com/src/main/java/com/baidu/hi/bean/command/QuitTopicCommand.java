/*
 * Builds the topic:quit request from the topic id and an optional name, all sent as parameters;
 * buildContent returns null.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.utils.StringUtils2;

public class QuitTopicCommand extends TopicCommand {

    public final long topicId;
    private final String topicName;

    public QuitTopicCommand(final long tid, final String tname) {
        super("quit", "3.1");
        this.topicId = tid;
        this.topicName = tname;

        initParams();
    }

    public static String getCommandName() {
        return "topic:quit";
    }

    public static String getNotifyName() {
        // Yields "topic:quit_notify".
        return getCommandName() + "_notify";
    }
    
    private void initParams(){
        addParam("topic_id", Long.toString(topicId));
        // A null or empty name is left out, unlike in delete_member, which always adds topic_name.
        if (StringUtils2.isNotEmpty(topicName)) {
            addParam("topic_name", topicName);
        }
    }
    
    @Override
    protected String buildContent() {
        return null;
    }

}
