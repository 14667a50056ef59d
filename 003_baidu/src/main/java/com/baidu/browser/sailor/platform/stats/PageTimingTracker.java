/*
 * Measures load timing for WISE-type navigations in the current web view and reports one
 * TimingEvent per landing or new transcoded page. onUrlChanged clears all state and, for WISE
 * pages, stamps navigationStart and classifies a "tc" URL as either a new transcode or a jump
 * page. The response time and HTTP code are recorded only for that jump URL. onPageStarted and
 * onPageContentReady supply the later marks, and onPageFinished turns them into deltas from
 * navigationStart, reports them and clears the marks.
 */
package com.baidu.browser.sailor.platform.stats;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorWebView;

public class PageTimingTracker {
    private static PageTimingTracker instance;

    private long navigationStart;
    private long responseTime;
    private long readyTime;
    private long finishTime;
    private long clickLpStart;
    private long pageStartedTime;

    private long httpCode;

    private String tcJumpUrl;

    private boolean isNewTranscode;

    private PageTimingTracker() {
    }

    /**
     * Creates the single shared instance on first call; the class lock keeps two threads from each
     * creating one.
     */
    public static PageTimingTracker getInstance() {
        synchronized (PageTimingTracker.class) {
            if (instance == null) {
                instance = new PageTimingTracker();
            }

            return instance;
        }
    }

    public void onMainResourceHttpCode(BdSailorWebView sailorWebView, int responseCode,
            String pageUrl) {

        // Callbacks from web views other than the current one are ignored here and in most
        // callbacks, so only the foreground page is timed.
        if (sailorWebView != BdSailor.getInstance().getCurSailorWebView()) {
            return;
        }

        // Only the main resource of the recorded tc jump URL keeps its code.
        if (TextUtils.equals(pageUrl, tcJumpUrl)) {
            BdLog.d("pagestats", "onMainResourceHttpcodeDid : " + pageUrl + " code: " + responseCode);
            httpCode = responseCode;
        }
    }

    public void onUrlChanged(BdSailorWebView sailorWebView, String pageUrl) {
        if (sailorWebView != BdSailor.getInstance().getCurSailorWebView()) {
            return;
        }

        // Non-http URLs leave the previous state untouched; a null URL passes this check and still
        // resets everything.
        if (pageUrl != null && !pageUrl.startsWith("http")) {
            return;
        }

        navigationStart = 0;
        responseTime = 0;
        readyTime = 0;
        finishTime = 0;
        tcJumpUrl = null;
        clickLpStart = 0;
        pageStartedTime = 0;
        httpCode = 0;
        isNewTranscode = false;
        // Only WISE pages start a measurement; for any other type navigationStart stays 0, which
        // makes onPageFinished skip the report.
        if (PageTypeManager.getInstance().getPageType(sailorWebView) == PageTypeManager.PageType.WISE_PAGE) {
            navigationStart = System.currentTimeMillis();
            Uri uri = pageUrl != null ? Uri.parse(pageUrl) : null;
            if (uri != null && uri.getPathSegments().contains("tc")) {
                // srd=1 (outside the "alaxs" app UI) marks a new transcoded page,
                // anything else under "tc" is a jump page
                if ("1".equals(uri.getQueryParameter("srd")) && !"alaxs".equals(uri.getQueryParameter("appui"))) {
                    BdLog.d("pagestats", "TC new transcode page : " + pageUrl);
                    isNewTranscode = true;
                } else {
                    BdLog.d("pagestats", "TC JUMP PAGE : " + pageUrl);
                    tcJumpUrl = pageUrl;
                }
            }
        }
    }

    public void onPageStarted(BdSailorWebView sailorWebView, String pageUrl) {
        BdLog.d("pagestats", "onPageStarted : " + pageUrl);
        // Recorded for any web view and any URL; onPageContentReady later copies it into
        // clickLpStart.
        pageStartedTime = System.currentTimeMillis();
    }

    public void onMainResourceResponse(BdSailorWebView sailorWebView, String pageUrl) {
        if (sailorWebView != BdSailor.getInstance().getCurSailorWebView()) {
            return;
        }

        if (TextUtils.equals(pageUrl, tcJumpUrl)) {
            responseTime = System.currentTimeMillis();
            BdLog.d("pagestats", "onMainResourceResponseDid : " + pageUrl);
        }
    }

    public void onPageContentReady(BdSailorWebView sailorWebView, String pageUrl) {
        if (sailorWebView != BdSailor.getInstance().getCurSailorWebView()) {
            return;
        }
        PageTypeManager.PageType pageType = PageTypeManager.getInstance().getPageType(sailorWebView);

        // Ready time is kept only for new transcoded pages or pages now classed as landing pages.
        if (!isNewTranscode && pageType != PageTypeManager.PageType.LANDING_PAGE) {
            return;
        }

        readyTime = System.currentTimeMillis();

        // the landing page start is taken from the last page-started time
        clickLpStart = pageStartedTime;
    }

    public void onPageFinished(BdSailorWebView sailorWebView, String pageUrl) {
        if (sailorWebView != BdSailor.getInstance().getCurSailorWebView()) {
            return;
        }

        PageTypeManager.PageType pageType = PageTypeManager.getInstance().getPageType(sailorWebView);

        // Worked example: navigationStart 1000, response 1200, ready 1500, finish 1800 and page
        // start 1100 give t1 200, t2 500, t3 800 and t4 100; t1 stays 0 when no response was
        // recorded for the jump URL.
        if (isNewTranscode || pageType == PageTypeManager.PageType.LANDING_PAGE) {
            if (navigationStart == 0) {
                return;
            }

            finishTime = System.currentTimeMillis();

            long t1 = 0;
            if (responseTime != 0) {
                t1 = responseTime - navigationStart;
            }

            long t2 = readyTime - navigationStart;
            long t3 = finishTime - navigationStart;
            long t4 = clickLpStart - navigationStart;
            long t5 = httpCode;

            PageTypeManager.getInstance().report(new TimingEvent(this, pageUrl, t1, t2, t3, t4, t5));
        }

        // Marks are cleared after every finish in the current web view, whether a report was sent
        // or not; tcJumpUrl is left as is until the next onUrlChanged.
        navigationStart = 0;
        responseTime = 0;
        readyTime = 0;
        finishTime = 0;
        clickLpStart = 0;
        pageStartedTime = 0;
        httpCode = 0;
        isNewTranscode = false;
    }
}
