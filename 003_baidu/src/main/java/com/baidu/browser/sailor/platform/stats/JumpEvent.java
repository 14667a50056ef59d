/*
 * Carries one jump record from PageViewTracker: getUrl gives the page being left, and getJson
 * returns the jump URL string itself rather than a JSON object.
 */
package com.baidu.browser.sailor.platform.stats;

class JumpEvent implements StatsEvent {
    final String pageUrl;
    final String jumpUrl;
    final PageViewTracker owner;

    JumpEvent(PageViewTracker owner, String pageUrl, String jumpUrl) {
        this.owner = owner;
        this.pageUrl = pageUrl;
        this.jumpUrl = jumpUrl;
    }

    @Override
    public int getType() {
        return EventType.JUMP;
    }

    @Override
    public String getUrl() {
        return pageUrl;
    }

    @Override
    public String getJson() {
        return jumpUrl;
    }
}
