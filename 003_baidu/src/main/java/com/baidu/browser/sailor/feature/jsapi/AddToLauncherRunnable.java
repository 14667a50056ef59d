/*
 * Task queued by JsUtilsFeature.addToLauncher. When run, it passes the page-supplied string
 * unchanged to the sailor client's onAddToLauncher callback.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.sailor.BdSailor;

class AddToLauncherRunnable implements Runnable {
    AddToLauncherRunnable(JsUtilsFeature owner, String param) {
        this.owner = owner;
        this.shortcutUrl = param;
    }

    @Override
    public void run() {
        BdSailor.getInstance().getSailorClient().onAddToLauncher(shortcutUrl);
    }

    final JsUtilsFeature owner;
    final String shortcutUrl;
}
