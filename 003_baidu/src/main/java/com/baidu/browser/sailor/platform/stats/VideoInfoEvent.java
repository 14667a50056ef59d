/*
 * Carries the collected video records of one page; getJson returns the prebuilt JSON string
 * unchanged.
 */
package com.baidu.browser.sailor.platform.stats;

class VideoInfoEvent implements StatsEvent {
    final PageTypeManager.PageType pageType;
    final String pageUrl;
    /**
     * Indexed JSON object of video entries built by VideoInfoTracker.
     */
    final String videoJson;
    final VideoInfoTracker owner;

    VideoInfoEvent(VideoInfoTracker owner, PageTypeManager.PageType type, String url, String videoJson) {
        this.owner = owner;
        this.pageType = type;
        this.pageUrl = url;
        this.videoJson = videoJson;
    }

    @Override
    public int getType() {
        // Any type other than landing, including null, is reported as a feed video event.
        if (pageType == PageTypeManager.PageType.LANDING_PAGE) {
            return EventType.VIDEO_INFO_LANDING;
        } else {
            return EventType.VIDEO_INFO_FEED;
        }
    }

    @Override
    public String getUrl() {
        return pageUrl;
    }

    @Override
    public String getJson() {
        return videoJson;
    }
}
