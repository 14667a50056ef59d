/*
 * Reports whether the browser's own engine is loaded.
 */
package com.baidu.browser.sailor.util;

/**
 * Facts of the page engine. The engine of this build is Android's own WebView: the browser's own
 * engine (Zeus) is never loaded, so the paths that need it stay off.
 */
public final class BdZeusUtil {

    private BdZeusUtil() {
    }

    public static boolean isWebkitLoaded() {
        // The value is fixed, so every caller always takes its non-engine path.
        return false;
    }
}
