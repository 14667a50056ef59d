/*
 * Lazily created singleton that puts the app's web user agent on outgoing HTTP connections and
 * reports each opened page URL as a statistics event. setupConnection is static and needs no
 * instance.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.mobstat.StatService;

import java.net.HttpURLConnection;

/**
 * Web pages opened from the app: requests made for them go out with the app's web user agent, and
 * each visited page is counted in the statistics.
 */
public class WebPageRouter {

    private static volatile WebPageRouter instance;

    private WebPageRouter() {
    }

    public static WebPageRouter getInstance() {
        if (instance == null) {
            synchronized (WebPageRouter.class) {
                if (instance == null) {
                    instance = new WebPageRouter();
                }
            }
        }
        return instance;
    }

    /**
     * Gives a connection the same user agent the app's web views send.
     */
    public static void setupConnection(HttpURLConnection conn, Context context) {
        // Must run before the connection connects, since HttpURLConnection rejects request
        // properties after that.
        conn.setRequestProperty("User-Agent", ToastUtil.getUserAgent());
    }

    /**
     * Counts one visit of the page (its statistic url, without query) opened in the activity.
     */
    public void recordPageVisit(Activity activity, String url) {
        // Empty or null URLs are neither logged nor counted.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtil.d("WebPageRouter", "page visit: " + url);
        // Every call sends one webapp_page_visit event labelled with the URL, so repeated visits
        // are each counted.
        StatService.onEvent(activity, "webapp_page_visit", url);
    }
}
