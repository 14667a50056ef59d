/*
 * Event carrying one URL string, stored unchanged at construction and exposed read-only through
 * getUrl.
 */
package com.baidu.hi.proxy.event;

import com.baidu.hi.BaseEvent;

public class WebErrorEvent extends BaseEvent {

    private final String url;

    public WebErrorEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
