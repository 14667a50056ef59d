/*
 * Tells the rest of the browser which Android versions need workarounds.
 */
package com.baidu.browser.sailor.util;

import android.os.Build;

/**
 * Differences between Android versions that the browser works around.
 */
public final class CompatUtil {

    private CompatUtil() {
    }

    /**
     * The framework's WebView of Android 3.0 to 4.1 adds script bridges of its own
     * (searchBoxJavaBridge_, accessibility) that let a page reach Java; they must be removed.
     */
    public static boolean shouldRemoveLegacyBridge() {
        // True for API levels 11 through 16: level 11 is included and level 17 is not.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
