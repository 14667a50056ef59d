/*
 * Wraps the ClickThrottle shared for the owner class. of, forClass and get each build a new
 * wrapper around that one shared throttle, so all wrappers for a class share a single last-tap
 * time. isEnabled, check and isAvailable are aliases, and each call that answers true counts as
 * the allowed tap and starts a new window.
 */
package com.baidu.hi.utils;

/**
 * Lets a screen's call button start a call once: a second tap within a second of the first is
 * not acted on. One checker per screen class.
 */
public class CallClickThrottle {
    private final ClickThrottle throttle;

    private CallClickThrottle(ClickThrottle throttle) {
        this.throttle = throttle;
    }

    public static CallClickThrottle of(Class<?> owner) {
        return new CallClickThrottle(ClickThrottle.get(owner));
    }

    public static CallClickThrottle forClass(Class<?> owner) {
        return of(owner);
    }

    public static CallClickThrottle get(Class<?> owner) {
        return of(owner);
    }

    public boolean isEnabled() {
        return throttle.isClickAllowed();
    }

    public boolean check() {
        return isEnabled();
    }

    public boolean isAvailable() {
        return isEnabled();
    }
}
