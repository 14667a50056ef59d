/*
 * Stand-in for the browser engine's loader (com.baidu.webkit.sdk.WebKitFactory): the engine is
 * Android's own WebView here, never the browser's own (blink-based) engine.
 */
package com.baidu.webkit.sdk;

import java.util.UUID;

public final class WebKitFactory {

    /** The system's WebView is the engine in use. */
    public static final int ENGINE_SYSTEM = 0;
    /** The browser's own blink-based engine. */
    public static final int ENGINE_BLINK = 1;

    private static final String SESSION_ID = UUID.randomUUID().toString();

    private WebKitFactory() {
    }

    public static int getCurEngine() {
        return ENGINE_SYSTEM;
    }

    /** @return the id of this run of the program, the same for all its statistics */
    public static String getStatisticsSessionId() {
        return SESSION_ID;
    }
}
