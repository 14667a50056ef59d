/*
 * Event carrying one flag: true clears only the apps' recent searches and false the whole history.
 * Receivers read the flag through isClearEapp.
 */
package com.baidu.hi.search.event;

import com.baidu.hi.BaseEvent;

/**
 * Posted on the event bus to empty the recent searches: only the apps' ones, or all of them.
 */
public class GlobalSearchClear extends BaseEvent {

    private final boolean clearEapp;

    public GlobalSearchClear(boolean clearEapp) {
        this.clearEapp = clearEapp;
    }

    public boolean isClearEapp() {
        return clearEapp;
    }
}
