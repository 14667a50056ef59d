/*
 * Stand-in for the browser engine's global settings (com.baidu.webkit.sdk.internal.blink): the
 * engine's cloud settings come from its maker's server, which this build never asks, so no value is
 * ever set.
 */
package com.baidu.webkit.sdk.internal.blink;

public final class WebSettingsGlobalBlink {

    private WebSettingsGlobalBlink() {
    }

    /** @return the cloud setting of that name, or null when none was received */
    public static String GetCloudSettingsValue(String name) {
        return null;
    }
}
