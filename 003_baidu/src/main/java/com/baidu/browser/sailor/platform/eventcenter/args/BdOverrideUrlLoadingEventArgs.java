/*
 * URL-override event whose default callback lets a listener return a Boolean, read via getResult.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdOverrideUrlLoadingEventArgs extends BdWebPageEventArgs<Boolean> {
    public BdOverrideUrlLoadingEventArgs(BdWebView webView, String url) {
        super(webView, url);
    }
}
