/*
 * Event carrying one boolean flag, fixed at construction and read back through isAuthed.
 */
package com.baidu.hi.proxy.event;

import com.baidu.hi.BaseEvent;

public class WebRefreshEvent extends BaseEvent {

    private final boolean authed;

    public WebRefreshEvent(boolean authed) {
        this.authed = authed;
    }

    public boolean isAuthed() {
        return authed;
    }
}
