package com.baidu.hi.utils;

/**
 * Lets a screen's call button start a call once: a second tap within a second of the first is
 * not acted on. One checker per screen class.
 */
public class FeatureChecker {
    private final ClickThrottle throttle;

    private FeatureChecker(ClickThrottle throttle) {
        this.throttle = throttle;
    }

    public static FeatureChecker of(Class<?> owner) {
        return new FeatureChecker(ClickThrottle.get(owner));
    }

    public static FeatureChecker forClass(Class<?> owner) {
        return of(owner);
    }

    public static FeatureChecker get(Class<?> owner) {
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
