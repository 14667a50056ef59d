/*
 * Holds the accumulated view time of one page, in milliseconds, as measured by PageViewTracker,
 * for reporting.
 */
package com.baidu.browser.sailor.platform.stats;

import com.baidu.browser.core.util.BdLog;

import org.json.JSONException;
import org.json.JSONObject;

class ViewTimeEvent implements StatsEvent {
    final PageTypeManager.PageType pageType;
    final long viewTime;
    final String pageUrl;
    final PageViewTracker owner;

    ViewTimeEvent(PageViewTracker owner, PageTypeManager.PageType type, String url, long time) {
        this.owner = owner;
        this.pageType = type;
        this.pageUrl = url;
        this.viewTime = time;
    }

    @Override
    public int getType() {
        // Landing and feed pages map to their own event types; any other type yields -1.
        if (pageType == PageTypeManager.PageType.LANDING_PAGE) {
            return EventType.VIEW_TIME_LANDING;
        } else if (pageType == PageTypeManager.PageType.FEED_PAGE) {
            return EventType.VIEW_TIME_FEED;
        }
        return -1;
    }

    @Override
    public String getUrl() {
        return pageUrl;
    }

    @Override
    public String getJson() {
        // The payload is a single field, e.g. {"view_time":15000}; a JSONException is logged and
        // the empty object is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("view_time", viewTime);
        } catch (JSONException e) {
            BdLog.printStackTrace(e);
        }

        return jsonObject.toString();
    }
}
