/*
 * Builds the topic:join request: topic_id is always sent and the four v_ values only when
 * non-empty; buildContent returns null, so everything travels as parameters.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.utils.StringUtils2;

public class JoinTopicCommand extends TopicCommand {
    private final String url, time, period, code;
    public final long tid;

    /**
     * Empty and null v_ values are both dropped by initParams.
     */
    public JoinTopicCommand(final String url, final String time, final String period, final String code, final long tid) {
        super("join", "3.1");
        this.url = url;
        this.time = time;
        this.period = period;
        this.code = code;
        this.tid = tid;
        initParams();
    }


    public static String getCommandName() {
        return "topic:join";
    }

    public static String getNotifyName() {
        // Yields "topic:join_notify".
        return getCommandName() + "_notify";
    }
    
    private void initParams() {
        addParam("topic_id", String.valueOf(tid));
        if (StringUtils2.isNotEmpty(url)) {
            addParam("v_url", url);
        }
        if (StringUtils2.isNotEmpty(time)) {
            addParam("v_time", time);
        }
        if (StringUtils2.isNotEmpty(period)) {
            addParam("v_period", period);
        }
        if (StringUtils2.isNotEmpty(code)) {
            addParam("v_code", code);
        }
    }
    
    @Override
    protected String buildContent() {
        return null;
    }

}
