/*
 * Per-listener event filter; this base accepts every control and event id.
 */
package com.baidu.browser.sailor.platform.eventcenter;

import com.baidu.browser.sailor.webkit.WebViewControl;

public class EventIntent {

    public boolean accept(WebViewControl webViewControl, int eventId) {
        return true;
    }
}
