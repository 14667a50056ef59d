/*
 * Singleton whose lookup ignores all its arguments and always returns ActivityProxy.class.
 */
package com.baidu.megapp;

import com.baidu.megapp.proxy.activity.ActivityProxy;

/**
 * Picks the host activity a plugin activity runs in. The host declares one proxy activity, so
 * every plugin activity, whatever its theme or process, runs in {@link ActivityProxy}.
 */
public final class ActivityRemapper {

    private static final ActivityRemapper INSTANCE = new ActivityRemapper();

    private ActivityRemapper() {
    }

    public static ActivityRemapper getInstance() {
        return INSTANCE;
    }

    /**
     * The target class, theme and isUseExt are accepted but never change the result.
     */
    public Class<?> getProxyActivityClass(Class<?> targetClass, int theme, boolean isUseExt) {
        return ActivityProxy.class;
    }
}
