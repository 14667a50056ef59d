package com.baidu.hi.search.event;

import com.baidu.hi.BaseEvent;

/**
 * Posted on the event bus when what global search shows may have changed (a search was recorded,
 * or the list was pulled down), so the recent-searches page reloads.
 */
public class GlobalSearchDataChange extends BaseEvent {
}
