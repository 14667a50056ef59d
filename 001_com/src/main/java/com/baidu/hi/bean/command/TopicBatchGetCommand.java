/*
 * Fetches several topics in one batch_get request, sending their ids and each topic's specialCount
 * as two comma-joined parameters.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.entity.TopicIdEntry;

import java.util.List;

public class TopicBatchGetCommand extends TopicCommand {
    // 是否包含主题信息
    public final boolean fetchSchemes;

    // 是否要返回详情
    public final boolean isLast;

    // 查询的主题列表
    private final List<TopicIdEntry> topics;

    public TopicBatchGetCommand(final List<TopicIdEntry> topics, final boolean fetchSchemes, final boolean isLast) {
        super("batch_get", "3.1");
        this.topics = topics;
        // fetchSchemes and isLast are kept as public fields only; this class does not send them.
        this.fetchSchemes = fetchSchemes;
        this.isLast = isLast;
        addParams();
    }

    public static String getBatchGetKey() {
        return "topic:batch_get";
    }

    private void addParams() {
        // An empty list adds neither parameter.
        if (!topics.isEmpty()) {
            final StringBuilder gidstr = new StringBuilder();
            final StringBuilder timestrs = new StringBuilder();

            int i = 0;
            for (final TopicIdEntry topic : topics) {
                // A separator goes before every entry except the first, which keeps both lists
                // aligned. Topics 10 and 11 with specialCount 3 and 0 give topic_ids 10,11 and
                // timestamp 3,0.
                if (i != 0) {
                    gidstr.append(",");
                    timestrs.append(",");
                }
                gidstr.append(Long.toString(topic.topicId));
                timestrs.append(Long.toString(topic.specialCount));
                ++i;
            }
            addParam("topic_ids", gidstr.toString());
            addParam("timestamp", timestrs.toString());
        }
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
