/*
 * Holds the scroll statistics of one page and renders them as JSON for reporting; PageViewTracker
 * captures all values when the page's URL changes.
 */
package com.baidu.browser.sailor.platform.stats;

import com.baidu.browser.core.util.BdLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScrollEvent implements StatsEvent {
    final PageTypeManager.PageType pageType;
    final int contentHeight;
    final int scrollUp;
    final int scrollDown;
    /**
     * Strings of the form "(distance,elapsedMs)" from PageViewTracker's detail ring.
     */
    final ArrayList scrollDetails;
    final String pageUrl;
    final PageViewTracker owner;

    ScrollEvent(
            PageViewTracker owner, PageTypeManager.PageType type, String pageUrl,
            int contentHeight, int scrollUp, int scrollDown,
            ArrayList scrollDetails) {
        this.owner = owner;
        this.pageType = type;
        this.pageUrl = pageUrl;
        this.contentHeight = contentHeight;
        this.scrollUp = scrollUp;
        this.scrollDown = scrollDown;
        this.scrollDetails = scrollDetails;
    }

    @Override
    public int getType() {
        // Only landing and feed pages have scroll event types; any other page type yields -1.
        if (pageType == PageTypeManager.PageType.LANDING_PAGE) {
            return EventType.SCROLL_LANDING;
        } else if (pageType == PageTypeManager.PageType.FEED_PAGE) {
            return EventType.SCROLL_FEED;
        }
        return -1;
    }

    @Override
    public String getUrl() {
        return pageUrl;
    }

    @Override
    public String getJson() {
        // Output looks like
        // {"content_height":2000,"scroll_up":300,"scroll_down":120,"scroll_details":["(55,800)"]};
        // a JSONException is logged and the object built so far is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content_height", contentHeight);
            jsonObject.put("scroll_up", scrollUp);
            jsonObject.put("scroll_down", scrollDown);
            jsonObject.put("scroll_details", new JSONArray(scrollDetails));
        } catch (JSONException e) {
            BdLog.printStackTrace(e);
        }

        return jsonObject.toString();
    }
}
