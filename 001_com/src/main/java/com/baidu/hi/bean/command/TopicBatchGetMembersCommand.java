/*
 * Fetches the members of several topics in one batch_get_members request. It joins the topic ids
 * and each topic's normalCount into two comma-separated parameters and adds a need_members flag.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.entity.TopicIdEntry;

import java.util.List;

public class TopicBatchGetMembersCommand extends TopicCommand {
    // 是否需要成员
    public final boolean syncMembers;

    // 是否要返回详情
    public final boolean isLast;

    // 查询的主题列表
    private final List<TopicIdEntry> topics;

    public TopicBatchGetMembersCommand(final List<TopicIdEntry> topics, final boolean syncMembers, final boolean isLast) {
        super("batch_get_members", "3.1");
        this.topics = topics;
        this.syncMembers = syncMembers;
        this.isLast = isLast;
        addParams();
    }

    public static String getBatchGetMembersKey() {
        return "topic:batch_get_members";
    }

    private void addParams() {
        // An empty list skips topic_ids and timestamp, but need_members below is still added.
        if (!topics.isEmpty()) {
            final StringBuilder topicIds = new StringBuilder();
            final StringBuilder timestamps = new StringBuilder();

            int i = 0;
            for (final TopicIdEntry topic : topics) {
                if (i != 0) {
                    topicIds.append(",");
                    timestamps.append(",");
                }
                topicIds.append(Long.toString(topic.topicId));
                // This command sends normalCount where TopicBatchGetCommand sends specialCount.
                // Entries stay in list order, so ids 3 and 4 with counts 7 and 9 give 3,4 and 7,9.
                timestamps.append(Long.toString(topic.normalCount));
                ++i;
            }
            addParam("topic_ids", topicIds.toString());
            addParam("timestamp", timestamps.toString());
        }

        // need_members is always sent, as 1 or 0. isLast is not sent as a parameter.
        if (syncMembers) {
            addParam("need_members", "1");
        } else {
            addParam("need_members", "0");
        }
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
