/*
 * Receiver of center events: sync and async callbacks, an on/off switch, and an optional filter.
 */
package com.baidu.browser.sailor.platform.eventcenter;

public interface SailorEventListener {
    void onSailorEventReceived(int eventId, BdSailorEventArgs<?> args);
    void onSailorAsyncEventReceived(int eventId, BdSailorEventArgs<?> args);
    boolean isEnable();
    EventIntent getEventIntent();
}
