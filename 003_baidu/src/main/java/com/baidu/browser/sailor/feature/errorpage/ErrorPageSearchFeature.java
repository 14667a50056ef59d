/*
 * Builds a small HTML error page from a failed load's url, error code and description, for the
 * host to show instead of the default one.
 */
package com.baidu.browser.sailor.feature.errorpage;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.browser.sailor.platform.featurecenter.Feature;

/**
 * The error page that tells which address failed and why, in place of the plain one.
 */
public class ErrorPageSearchFeature extends Feature {

    public static final String NAME = "ERRORPAGESEARCH";

    public ErrorPageSearchFeature(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** @return the page for a failed load, or null without an address to tell */
    public String getErrorPageHtml(String url, int errorCode, String description) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The url and description are HTML-encoded before going into the markup. The code is
        // printed as is, followed by the description when there is one, e.g. "404 Not Found".
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
                + "<body style=\"text-align:center;color:#666666\"><p>" + TextUtils.htmlEncode(url) + "</p><p>"
                + errorCode + (TextUtils.isEmpty(description) ? "" : " " + TextUtils.htmlEncode(description))
                + "</p></body></html>";
    }
}
