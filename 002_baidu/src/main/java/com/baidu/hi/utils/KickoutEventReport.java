/*
 * Event report of type "kickout" for a local user id, whose event data is a JSON object holding
 * only the given reason.
 */
package com.baidu.hi.utils;

import com.alibaba.fastjson.JSONObject;

public class KickoutEventReport extends CommonEventReport {
    private final String reason;

    public KickoutEventReport(String reason, long localUid) {
        super("kickout", localUid);
        this.reason = reason;
    }

    @Override
    protected JSONObject buildEventData() {
        JSONObject body = new JSONObject();
        body.put("reason", reason);
        return body;
    }
}
