/*
 * Static façade with no state of its own: each call asks EapComponentFactory again, so it returns
 * null until that factory is set up.
 */
package com.baidu.eap.lib;

import com.baidu.eap.lib.internal.EapComponentFactory;

/**
 * Entry point of the SDK's callers: the session manager that EapComponentFactory built.
 */
public final class AuthSdk {

    private AuthSdk() {
    }

    /** True once EapComponentFactory has been set up with a config. */
    public static boolean isInit() {
        return EapComponentFactory.getInstance().getSessionManager() != null;
    }

    public static IEAPSessionManager getInstance() {
        // Gives the same result as getSessionManager.
        return getSessionManager();
    }

    public static IEAPSessionManager getSessionManager() {
        return EapComponentFactory.getInstance().getSessionManager();
    }
}
