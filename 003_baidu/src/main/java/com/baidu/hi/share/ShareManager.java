/*
 * Gates sharing on a static domain list that other code fills. canShareToWeixin takes the URL's
 * host and compares it, ignoring case, with each listed domain in turn.
 */
package com.baidu.hi.share;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Sharing to other platforms as the company allows it.
 */
public final class ShareManager {

    /**
     * Domains whose pages may be shared out of the app, as the company's permissions last gave
     * them; null until they are fetched.
     */
    public static String[] shareWhiteList;

    private ShareManager() {
    }

    /**
     * Whether the page may be shared to WeChat: its host is one of the allowed domains or lies
     * under one (for "example.com", also "news.example.com"). Nothing may be shared before the
     * allowed domains are known.
     */
    public static boolean canShareToWeixin(String url) {
        // Read into a local once, so a reassignment of the static field cannot change the array
        // during the loop.
        String[] domains = shareWhiteList;
        if (TextUtils.isEmpty(url) || domains == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String domain : domains) {
            // The leading dot stops "badexample.com" from matching "example.com". Empty entries
            // are skipped.
            if (!TextUtils.isEmpty(domain) && (host.equalsIgnoreCase(domain)
                    || host.toLowerCase().endsWith("." + domain.toLowerCase()))) {
                return true;
            }
        }
        return false;
    }
}
