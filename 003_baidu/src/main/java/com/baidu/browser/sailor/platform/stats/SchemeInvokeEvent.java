/*
 * Carries the scheme calls gathered on one landing page: getUrl gives that page, and getJson
 * returns the prebuilt JSON string of indexed scheme records.
 */
package com.baidu.browser.sailor.platform.stats;

class SchemeInvokeEvent implements StatsEvent {

    final String pageUrl;
    final String schemeJson;

    final PageViewTracker owner;

    SchemeInvokeEvent(PageViewTracker owner, String url, String json) {
        this.owner = owner;
        this.pageUrl = url;
        this.schemeJson = json;
    }

    @Override
    public int getType() {
        return EventType.SCHEME_INVOKE;
    }

    @Override
    public String getUrl() {
        return pageUrl;
    }

    @Override
    public String getJson() {
        return schemeJson;
    }
}
