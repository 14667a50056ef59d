/*
 * Packages one VoIP trace entry as a voip_sdk_trace event report. The constructor stores the chat
 * identifiers, relay ID, level and trace text and sets log type 14. buildContent flattens those
 * six values into a JSON object, and report hands this object to the ReportManager singleton for
 * submission.
 */
package com.baidu.hi.utils.report;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.utils.CommonEventReport;
import com.baidu.hi.utils.ReportManager;

public class VoipSdkReport extends CommonEventReport {
    private final int chatType;
    private final long chatId;
    private final long cid;
    private final int relayId;
    private final String level;
    private final String trace;

    public VoipSdkReport(int chatType, long chatId, long cid, int relayId, String level, String trace) {
        super("voip_sdk_trace", 354134687L);
        this.chatType = chatType;
        this.chatId = chatId;
        this.cid = cid;
        this.relayId = relayId;
        this.level = level;
        this.trace = trace;

        // Set inside the constructor, so every instance already carries this log type before
        // report can submit it.
        setLogType(14);
    }

    @Override
    protected JSONObject buildContent() {
        final JSONObject json = new JSONObject();
        json.put("chat_type", chatType);
        json.put("chat_id", chatId);
        json.put("cid", cid);
        json.put("relay_id", relayId);
        json.put("level", level);
        json.put("trace", trace);
        return json;
    }

    public void report() {
        ReportManager.getInstance().submit(this);
    }
}
