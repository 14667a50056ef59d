/*
 * Gives the record button its throttle check by asking ClickThrottle's isRapidClick, with the
 * interval fixed at construction.
 */
package com.baidu.hi.utils;

/**
 * ClickThrottle for the record button: a press within the interval of the last one is throttled.
 */
public class ThrottleGuard extends ClickThrottle {

    public ThrottleGuard(long intervalMs) {
        super(intervalMs);
    }

    public boolean isThrottled() {
        return isRapidClick();
    }
}
