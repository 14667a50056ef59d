/*
 * Decides whether one listener gets one event, checking in order: an event with no web view goes
 * to everyone; a Feature disabled in that web view is refused; otherwise the listener's
 * EventIntent judges the view's WebViewControl together with the event id.
 */
package com.baidu.browser.sailor.platform.eventcenter;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.webkit.BdWebView;

public final class EventFilter {
    public static boolean shouldDispatch(int eventId, BdSailorEventArgs<?> args,
                                         SailorEventListener listener,
                                         EventIntent intent) {
        final BdWebView eventWebView = args.getWebView();
        if (null == eventWebView) {
            return true;
        }
        if (listener instanceof Feature) {
            Feature listenerFeature = (Feature) listener;
            if (!eventWebView.isFeatureEnabled(listenerFeature)) {
                BdLog.d(listenerFeature.getName() + " is disable in webview: " + eventWebView);
                return false;
            }
        }

        return intent.accept(eventWebView.getViewDelegate().getWebViewControl(), eventId);
    }
}
