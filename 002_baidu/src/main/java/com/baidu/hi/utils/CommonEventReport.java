/*
 * The constructor sets the action header, the log type and the uid. prepareContent then adds the
 * event name and, through two hooks that subclasses override, the data and content. The hooks run
 * only when the body is being prepared, so subclasses can fill their state after construction.
 */
package com.baidu.hi.utils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.entity.LocalLog;

/**
 * A named client event for the report server (log type 8 unless a subclass sets another): the
 * body holds the event name and the event's data and content, which subclasses build.
 */
public class CommonEventReport extends LocalLog {
    private static final String REPORT_ACTION = "action";
    private static final String COMMON_EVENT = "common_event";

    private final String event;

    public CommonEventReport(String event, long uid) {
        addHeader(REPORT_ACTION, COMMON_EVENT);
        setLogType(LOG_TYPE_COMMON_EVENT);
        setUid(uid);
        this.event = event;
    }

    /** The event's data; none unless a subclass has some. */
    protected JSONObject buildEventData() {
        return null;
    }

    /** The event's content; none unless a subclass has some. */
    protected JSONObject buildContent() {
        return null;
    }

    @Override
    protected void prepareContent() {
        // The base content is prepared first, and the event fields are added after it.
        super.prepareContent();
        addBody("event", event);
        JSONObject data = buildEventData();
        // A hook that returns null leaves its key out of the body entirely instead of sending it
        // as null.
        if (data != null) {
            addBody("data", data);
        }
        JSONObject content = buildContent();
        if (content != null) {
            addBody("content", content);
        }
    }
}
