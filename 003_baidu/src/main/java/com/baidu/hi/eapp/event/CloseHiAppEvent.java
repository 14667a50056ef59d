/*
 * Event that carries the url of one web app page to close; the field starts null and stays null
 * until setAppUrl is called.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 关闭轻应用页面: asks the open web app pages to close, e.g. the auth page once the user is authed.
 */
public class CloseHiAppEvent extends BaseEvent {
    private String appUrl;

    /** The url of the page to close; null for any. */
    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(final String appUrl) {
        this.appUrl = appUrl;
    }
}
