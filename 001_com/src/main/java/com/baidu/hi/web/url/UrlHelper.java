/*
 * Static url helpers: getHeaders hands signing to HiSignUtil, and toStatisticUrl strips query and
 * fragment so that visits to one page count together.
 */
package com.baidu.hi.web.url;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.hi.http.HiSignUtil;

import java.util.Map;

/**
 * Helpers for the urls the program's web pages load.
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    /**
     * @return the signed request headers for loading the url
     */
    public static Map<String, String> getHeaders(String url, boolean isEncryption) {
        return HiSignUtil.buildSignHeaders(url, isEncryption);
    }

    /**
     * @return the url as counted in page-visit statistics: scheme, host and path, without query or
     * fragment
     */
    public static String toStatisticUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Null or empty input comes back unchanged, so the result can be null.
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            int end = url.length();
            int query = url.indexOf('?');
            int hash = url.indexOf('#');
            if (query >= 0) {
                end = query;
            }
            // Cuts at whichever of '?' and '#' comes first; for example "page/list?id=3#top" gives
            // "page/list".
            if (hash >= 0 && hash < end) {
                end = hash;
            }
            return url.substring(0, end);
        }
        return uri.getScheme() + "://" + uri.getAuthority() + (uri.getPath() == null ? "" : uri.getPath());
    }
}
