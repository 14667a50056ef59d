/*
 * Contract for opening a URL from an activity, which AppSwitchFeature implements by offering apps
 * that can handle it.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.app.Activity;

public interface UrlOpener {
    public void openUrl(Activity activity, String url);
}
