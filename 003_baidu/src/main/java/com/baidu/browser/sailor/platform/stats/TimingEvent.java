/*
 * Holds one page-timing sample from PageTimingTracker and renders it as a JSON payload of
 * millisecond deltas plus the jump page's HTTP code.
 */
package com.baidu.browser.sailor.platform.stats;

import com.baidu.browser.core.util.BdLog;

import org.json.JSONException;
import org.json.JSONObject;

class TimingEvent implements StatsEvent {
    final long timeToStart;
    final long timeToResponse;
    final long timeToReady;
    final long clickLpStart;
    final long httpCode;

    final String url;
    final PageTimingTracker owner;

    TimingEvent(PageTimingTracker owner, String url,
            long timeToStart, long timeToResponds, long timeToReady,
            long clickLpStart, long httpCode) {
        this.owner = owner;
        this.url = url;
        this.timeToStart = timeToStart;
        this.timeToResponse = timeToResponds;
        this.timeToReady = timeToReady;
        this.clickLpStart = clickLpStart;
        this.httpCode = httpCode;
    }

    @Override
    public int getType() {
        return EventType.TIMING;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * PageTimingTracker passes its response, ready and finish deltas as the first three values, so
     * T1, T2 and T3 carry those; tc_httpcode is 0 unless a tc jump page reported its code.
     */
    @Override
    public String getJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("T1", timeToStart);
            jsonObject.put("T2", timeToResponse);
            jsonObject.put("T3", timeToReady);
            jsonObject.put("click_lpstart", clickLpStart);
            jsonObject.put("tc_httpcode", httpCode);
        } catch (JSONException e) {
            BdLog.printStackTrace(e);
        }

        return jsonObject.toString();
    }


}
