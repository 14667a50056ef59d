/*
 * Fetches message schemes for several topics, sending their ids as one comma-joined topic_ids
 * parameter; isLast is kept as a field only.
 */
package com.baidu.hi.bean.command;

import java.util.List;

/**
 * 批量获取主题消息方案：batch_get_msg_scheme
 */
public class TopicBatchGetMsgSchemeCommand extends TopicCommand {
    // 查询的主题id列表
    public final List<Long> topicIds;

    // 是否要返回详情
    public final boolean isLast;

    public TopicBatchGetMsgSchemeCommand(final List<Long> topics, final boolean isLast) {
        super("batch_get_msg_scheme", "3.2");
        this.topicIds = topics;
        this.isLast = isLast;
        addParams();
    }

    public static String getBatchGetMsgSchemeKey() {
        return "topic:batch_get_msg_scheme";
    }

    private void addParams() {
        // An empty list sends no topic_ids parameter; ids 5 and 6 give topic_ids 5,6.
        if (!topicIds.isEmpty()) {
            final StringBuilder topicidstr = new StringBuilder();

            int i = 0;
            for (final Long topicid : topicIds) {
                if (i != 0) {
                    topicidstr.append(",");
                }
                topicidstr.append(Long.toString(topicid));
                ++i;
            }
            addParam("topic_ids", topicidstr.toString());
        }
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
