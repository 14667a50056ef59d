/*
 * WebView client that routes each link the mail body tries to load through the activity's
 * openLink, whose boolean result decides whether the WebView skips loading the URL itself.
 */
package com.baidu.hi.email.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class EmailViewActivity$1 extends WebViewClient {
    final EmailViewActivity activity;

    EmailViewActivity$1(EmailViewActivity activity) {
    	super();
        this.activity = activity;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	return this.activity.openLink(url);
    }
}
