/*
 * Tracks how a landing page in the current web view is viewed and reports this when the URL
 * changes. onPageUrlChanged first flushes the data gathered for the previous landing or feed URL
 * as scheme-invoke, view-time, scroll and jump events. It then classifies the new page and
 * remembers its URL. onPageStarted starts the view timer and scroll tracking only for landing
 * pages. onPause and onResume close and reopen timing segments, onScroll feeds scroll distances,
 * and onSchemeInvoked queues app-scheme calls, all in one shared instance.
 */
package com.baidu.browser.sailor.platform.stats;

import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorWebView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageViewTracker {
    private static final String logTag = PageTypeManager.class.getSimpleName();
    private static PageViewTracker instance;

    /**
     * Page View Time
     */
    private PageTypeManager.PageType pageType;
    /**
     * Sum of closed view segments in milliseconds; pageViewStartTime marks the start of the open
     * segment.
     */
    private long pageViewTotalTime;
    private long pageViewStartTime;
    private boolean pageViewTimerRunning;

    /**
     * Scroll
     */
    private long scrollSessionStart;
    /**
     * Totals of rising and falling vertical offset changes, reported as scroll_up and scroll_down.
     */
    private int scrollUpDistance;
    private int scrollDownDistance;
    /**
     * Ring of at most maxScrollDetails "(distance,elapsedMs)" strings; scrollDetailIndex is the
     * next slot to write.
     */
    private ArrayList<String> scrollDetails;
    private int scrollDetailIndex;
    /**
     * Signed offset change since the last detail entry; an entry is written once its magnitude
     * reaches 50.
     */
    private int scrollAccumulator;
    private final int maxScrollDetails = 20;
    private int contentHeight;
    private boolean scrollTrackingEnabled;

    /**
     * Others
     */
    private String landingUrl;

    private boolean isLandingPage;
    private boolean isFeedPage;

    /**
     * When non-null at a URL change, it is reported as a JumpEvent for the previous page and then
     * cleared.
     */
    private String pendingJumpUrl;

    /**
     * Pending scheme records for the current landing page, flushed as one SchemeInvokeEvent at the
     * next URL change.
     */
    private boolean hasSchemeEvents;
    private ArrayList<JSONObject> schemeEvents;

    private PageViewTracker() {

    }

    public static PageViewTracker getInstance() {
        synchronized (PageViewTracker.class) {
            if (instance == null) {
                instance = new PageViewTracker();
            }

            return instance;
        }
    }

    /**
     * Keeps at most 20 entries. Once the index reaches 20, later entries replace the oldest ones
     * starting from index 0 again.
     */
    private void recordScrollDetail(int dist, long t) {
        if (scrollDetails == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("(").append(dist).append(",").append(t).append(")");
        if (scrollDetailIndex >= maxScrollDetails) {
            scrollDetailIndex = 0;
        }

        if (scrollDetailIndex < scrollDetails.size()) {
            scrollDetails.set(scrollDetailIndex, builder.toString());
        } else {
            scrollDetails.add(builder.toString());
        }
        scrollDetailIndex++;
    }

    private void startPageViewTimer() {
        // Each page start resets the total, so time counted from an earlier start of the same page
        // is discarded.
        pageViewTotalTime = 0;
        pageViewStartTime = System.currentTimeMillis();
        pageViewTimerRunning = true;
        BdLog.d(logTag, "startPageViewTimer");
    }

    /**
     * Adds the open segment to the total without stopping the timer; onResume then opens a new
     * segment, so paused time is not counted.
     */
    private void accumulatePageViewTime() {
        long now = System.currentTimeMillis();
        pageViewTotalTime += now - pageViewStartTime;
    }

    private void restartPageViewSegment() {
        pageViewStartTime = System.currentTimeMillis();
    }

    private void finishPageViewTimer() {
        long now = System.currentTimeMillis();
        pageViewTotalTime += (now - pageViewStartTime);
        pageViewTimerRunning = false;
        BdLog.d(logTag, "finishPageViewTimer, mPageViewTotalTime: " + pageViewTotalTime);
    }

    private void startScrollTracking() {

        BdSailorWebView sailorWebView = BdSailor.getInstance().getCurSailorWebView();
        // Without a current web view, tracking stays off, so no ScrollEvent is sent for this page.
        if (sailorWebView == null
                || sailorWebView.getCurrentWebView() == null) {
            return;
        }

        contentHeight = sailorWebView.getCurrentWebView().getContentHeight();
        scrollUpDistance = 0;
        scrollDownDistance = 0;

        scrollDetails = new ArrayList<String>(maxScrollDetails);
        scrollDetailIndex = 0;
        scrollAccumulator = 0;
        scrollSessionStart = System.currentTimeMillis();
        scrollTrackingEnabled = true;
    }

    private void stopScrollTracking() {
        scrollTrackingEnabled = false;
    }

    public void onScroll(int l, int t, int oldl, int oldt) {

        if (scrollTrackingEnabled) {
            // A rising top offset counts toward scrollUpDistance, a falling or equal one toward
            // scrollDownDistance.
            if (t > oldt) {
                scrollUpDistance += (t - oldt);
            } else {
                scrollDownDistance += (oldt - t);
            }

            scrollAccumulator += (t - oldt);
            // Example: changes of +30 then +25 reach 55, recording "(55,elapsed)" and resetting;
            // -20 then -40 record "(-60,elapsed)".
            if (Math.abs(scrollAccumulator) >= 50) {
                recordScrollDetail(scrollAccumulator, (System.currentTimeMillis() - scrollSessionStart));
                scrollAccumulator = 0;
            }

        }
    }

    public void onPageUrlChanged(BdSailorWebView webView, String pageUrl) {
        // The flush for the previous page runs before any checks, so it happens even when the call
        // is for another web view or an empty URL. Each flag is cleared as its data is reported,
        // so a repeated flush sends nothing new.
        if (landingUrl != null) {
            String url = landingUrl.toString();
            PageTypeManager.PageType type = pageType;

            if (hasSchemeEvents) {
                hasSchemeEvents = false;
                JSONObject json;
                try {
                    json = new JSONObject();
                    if (schemeEvents != null) {
                        int i = 0;
                        for (JSONObject o : schemeEvents) {
                            // Events are keyed by position as strings, each value being the
                            // event's JSON text, e.g. {"0":"{...}","1":"{...}"}.
                            json.put(String.valueOf(i), o.toString());
                            i++;
                        }
                    }
                    schemeEvents = null;
                    String l = json.toString();
                    PageTypeManager.getInstance().report(new SchemeInvokeEvent(this, url, l));
                } catch (Exception e) {
                    BdLog.printStackTrace(e);
                }
            }

            // 上报Page View Time数据
            if (pageViewTimerRunning) {
                finishPageViewTimer();
                long viewTime = pageViewTotalTime;
                BdLog.d(logTag, "send record data for page view time");
                // type is the page type captured when the previous URL was classified, not the new
                // page's type.
                PageTypeManager.getInstance().report(new ViewTimeEvent(this, type, url, viewTime));
            }

            // 上报scroll_up, scroll_down数据
            if (scrollTrackingEnabled) {
                stopScrollTracking();
                int up = scrollUpDistance;
                int down = scrollDownDistance;
                // The list itself is handed to the event; startScrollTracking makes a new one, so
                // later pages do not change it.
                ArrayList details = scrollDetails;
                int ch = contentHeight;

                PageTypeManager.getInstance().report(new ScrollEvent(this, type, url, ch, up, down, details));
            }

            // 上报jump数据
            if (pendingJumpUrl != null) {
                String jumpUrl = pendingJumpUrl.toString();
                PageTypeManager.getInstance().report(new JumpEvent(this, url, jumpUrl));
                pendingJumpUrl = null;
            }
        }

        BdSailorWebView sailorWebView = BdSailor.getInstance().getCurSailorWebView();
        if (sailorWebView == null
                || TextUtils.isEmpty(pageUrl)
                || webView != sailorWebView) {
            return;
        }

        // Both landing and feed pages keep their URL for the next flush; other types clear it, so
        // nothing is reported for them.
        pageType = PageTypeManager.getInstance().getPageType(sailorWebView);
        switch (pageType) {
        case LANDING_PAGE:
            isLandingPage = true;
            isFeedPage = false;
            landingUrl = pageUrl;
            break;

        case FEED_PAGE:
            isLandingPage = false;
            isFeedPage = true;
            landingUrl = pageUrl;
            break;

        default:
            isLandingPage = false;
            isFeedPage = false;
            landingUrl = null;
            break;
        }

        BdLog.d(logTag, "Current Page Type " + pageType);
    }

    public void onSchemeInvoked(String schemeUrl, boolean isOpenApp, boolean isAppInstalled) {
        if (TextUtils.isEmpty(schemeUrl)) {
            return;
        }

        // Schemes fired on non-landing pages are dropped.
        if (!isLandingPage) {
            return;
        }

        hasSchemeEvents = true;
        if (schemeEvents == null) {
            schemeEvents = new ArrayList<JSONObject>();
        }

        try {
            JSONObject scheme = new JSONObject();
            scheme.put("schema", schemeUrl);
            scheme.put("invoke", isOpenApp);
            scheme.put("appfind", isAppInstalled);
            scheme.put("timestamp", System.currentTimeMillis());
            schemeEvents.add(scheme);
        } catch (Exception e) {
            BdLog.printStackTrace(e);
        }
    }

    public void onPause() {
        if (pageViewTimerRunning) {
            accumulatePageViewTime();
        }
    }

    public void onPageStarted(BdSailorWebView sailorWebView, String pageUrl) {
        if (sailorWebView != BdSailor.getInstance().getCurSailorWebView()) {
            return;
        }

        // Only landing pages are timed and scroll-tracked; feed pages keep a URL but start neither
        // here.
        if (isLandingPage) {
            startPageViewTimer();
            startScrollTracking();
        }
    }

    public void onResume() {
        if (pageViewTimerRunning) {
            restartPageViewSegment();
        }
    }
}
