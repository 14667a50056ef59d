/*
 * Task posted by JsUtilsFeature.shareWebPage that passes a title and URL to the sailor client's
 * onShareWebPage callback. The URL comes from the dispatch argument that normally names the
 * callback.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.sailor.BdSailor;

class SharePageRunnable implements Runnable {
    SharePageRunnable(JsUtilsFeature owner, String title, String aUrl) {
        this.owner = owner;
        this.title = title;
        this.url = aUrl;
    }

    @Override
    public void run() {
        BdSailor.getInstance().getSailorClient().onShareWebPage(title, url);
    }

    final JsUtilsFeature owner;
    final String title;
    final String url;
}
