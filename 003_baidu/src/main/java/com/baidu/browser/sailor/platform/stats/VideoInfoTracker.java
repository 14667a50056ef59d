/*
 * Collects video events that the web engine reports for the current page and sends them as one
 * VideoInfoEvent when the URL changes. onZeusVideoInfo records the page URL and stores the
 * delegate. It keeps one JSON entry per video and updates duration, accumulated played time and
 * errors by matching source-url. onPageUrlChanged asks the delegate for played time and reports
 * the collected entries under the previous page's URL and type. Then, for the current web view, it
 * stores the new page's type and clears the collection.
 */
package com.baidu.browser.sailor.platform.stats;

import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.webkit.sdk.WebViewClient;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoInfoTracker {
    private static VideoInfoTracker instance;

    /**
     * One JSON entry per video, matched by its source-url; null until the first has-video event
     * creates it.
     */
    private ArrayList<JSONObject> videoInfos;
    private String pageUrl;
    /**
     * Set by a set-delegate event and kept across pages; reporting needs it to be non-null.
     */
    private WebViewClient.ZeusVideoInfoDelegate videoDelegate;
    private PageTypeManager.PageType pageType;

    private VideoInfoTracker() {

    }

    public static VideoInfoTracker getInstance() {
        synchronized (VideoInfoTracker.class) {
            if (instance == null) {
                instance = new VideoInfoTracker();
            }

            return instance;
        }
    }

    public void onPageUrlChanged(BdSailorWebView webView, String pageUrl) {
        // A page is reported only if it has video info, a page URL and a delegate; otherwise its
        // entries are dropped when cleared below.
        if (this.pageUrl != null && videoInfos != null && videoDelegate != null) {
            videoDelegate.notifyUpdateVideoInfo("played-time");
            String url = this.pageUrl.toString();
            try {
                JSONObject json = new JSONObject();
                // Entries are keyed by list position, e.g. {"0":{...},"1":{...}}.
                for (JSONObject o : videoInfos) {
                    json.put(String.valueOf(videoInfos.indexOf(o)), o);
                }
                String l = json.toString();
                PageTypeManager.PageType type = pageType;
                PageTypeManager.getInstance().report(new VideoInfoEvent(this, type, url, l));
            } catch (Exception e) {
                BdLog.printStackTrace(e);
            }
        }

        BdSailorWebView sailorWebView = BdSailor.getInstance().getCurSailorWebView();
        if (sailorWebView == null
                || TextUtils.isEmpty(pageUrl)
                || webView != sailorWebView) {
            return;
        }

        // The type stored here is the one reported with this page's entries at the next URL
        // change.
        pageType = PageTypeManager.getInstance().getPageType(sailorWebView);

        this.pageUrl = null;
        videoInfos = null;
    }

    public void onZeusVideoInfo(
            BdSailorWebView sailorWebView, String pageUrl,
            String what, Object info) {

        if (sailorWebView != BdSailor.getInstance().getCurSailorWebView()) {
            return;
        }

        BdLog.d("pagestats", "onZeusVideoInfo, pagaurl: " + pageUrl
                + " what: " + what + " extra: " + info);

        // The URL is updated for every event, including unrecognised ones.
        this.pageUrl = pageUrl;
        int eventCode = -1;
        // Unknown event names leave eventCode at -1, so the second switch does nothing.
        switch (what) {
        case "has-video":
            eventCode = 0;
            break;

        case "set-delegate":
            eventCode = 1;
            break;

        case "duration":
            eventCode = 2;
            break;

        case "played-time":
            eventCode = 3;
            break;

        case "error":
            eventCode = 4;
            break;
        }

        switch(eventCode) {
        case 0: // has-video
            // The list is created even when info is not a String, so an empty report can follow.
            if (videoInfos == null) {
                videoInfos = new ArrayList<JSONObject>();
            }

            try {
                if (info instanceof String) {
                    videoInfos.add(new JSONObject((String)info));
                }
            } catch (Exception e) {
                BdLog.printStackTrace(e);
            }

            break;

        case 1: // set-delegate
            if (info instanceof WebViewClient.ZeusVideoInfoDelegate) {
                videoDelegate = (WebViewClient.ZeusVideoInfoDelegate)info;
            }

            break;

        case 2: // duration
            if (info instanceof String) {

                try {
                    JSONObject extra = new JSONObject((String)info);
                    // 视频地址
                    String sourcesUrl = extra.getString("source-url");
                    // 视频的总时长
                    String duration = extra.getString("duration");

                    // Every entry with the same source-url gets the new duration string; a missing
                    // key or a list not yet created throws, which is caught and logged, so the
                    // update is dropped.
                    for (JSONObject o : videoInfos) {
                        String sUrl = o.getString("source-url");
                        if (TextUtils.equals(sUrl, sourcesUrl)) {
                            if (o.has("duration")) {
                                o.remove("duration");
                            }
                            o.put("duration", duration);
                        }
                    }
                } catch (Exception e) {
                    BdLog.printStackTrace(e);
                }
            }

            break;

        case 3: // played-time
            if (info instanceof String) {

                try {
                    JSONObject extra = new JSONObject((String)info);
                    // 视频地址
                    String sourcesUrl = extra.optString("source-url", "");
                    String time = extra.optString("played-time", "");

                    // Played time adds up across events: a stored "30" plus an incoming "12"
                    // becomes "42"; a non-numeric value throws NumberFormatException, which is
                    // caught below.
                    for (JSONObject o : videoInfos) {
                        String sUrl = o.getString("source-url");
                        if (TextUtils.equals(sUrl, sourcesUrl)) {
                            String t = o.optString("played-time", "");
                            int t2 = 0;
                            if (!TextUtils.isEmpty(t)) {
                                o.remove("played-time");
                                t2 = Integer.valueOf(t);
                            }

                            if (!TextUtils.isEmpty(time)) {
                                t2 += Integer.valueOf(time);
                            }

                            // accumulated played time
                            o.put("played-time", String.valueOf(t2));
                        }
                    }
                } catch (Exception e) {
                    BdLog.printStackTrace(e);
                }
            }

            break;

        case 4: // error
            if (info instanceof String) {

                try {
                    JSONObject extra = new JSONObject((String)info);
                    // Error的视频地址
                    String sourcesUrl = extra.optString("source-url", "");
                    // Error的类型
                    String type = extra.optString("error-type", "");
                    // An error without a type is ignored.
                    if (TextUtils.isEmpty(type)) {
                        return;
                    }

                    boolean foundMatch = false;
                    for (JSONObject o : videoInfos) {
                        String sUrl = o.getString("source-url");
                        if (TextUtils.equals(sUrl, sourcesUrl)) {
                            o.put("error-type", type);
                            foundMatch = true;
                        }
                    }

                    // If no entry matches, the error payload itself becomes a new entry with its
                    // source-url and error-type.
                    if (!foundMatch && videoInfos != null) {
                        videoInfos.add(extra);
                    }
                } catch (Exception e) {
                    BdLog.printStackTrace(e);
                }
            }

            break;
        }
    }
}
