/*
 * Static helpers for app page urls and files: adding query parameters and the app key, opening
 * links in a browser, naming files, finding the folder that relative links resolve against,
 * renaming files and recording version checks. Only downloadDir holds state, as a public mutable
 * field. Empty input gives back the input or a neutral value rather than an error.
 */
package com.baidu.hi.webapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.hi.common.PreferenceUtil;

import java.io.File;

/**
 * Url helpers of the app pages.
 */
public final class WebAppUtils {

    /**
     * Query parameter (and intent extra) naming the app a page belongs to.
     */
    public static final String APP_KEY = "hiAppKey";

    /**
     * Folder the app packages download to, beside the apps' resources; ends with '/'.
     */
    public static String downloadDir = "/data/data/com.baidu.hi/files/BaiduHi/common/webapp/download/";

    /**
     * Preference key prefix of the time an app was last checked for a new version.
     */
    private static final String TIME_STAMP_KEY = "webapp_check_time_";

    private WebAppUtils() {
    }

    /**
     * @return the url with the parameter added to its query (the value url-encoded); the url as it
     * is when it is empty or the key is
     */
    public static String appendQueryParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        // The fragment is set aside so that the parameter goes before '#': a#top with k=v gives
        // a?k=v#top.
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        // With no '?', one is added; a url ending in '?' or '&' needs no joiner; otherwise '&' is
        // used, so a?x=1 gives a?x=1&k=v.
        String separator = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        // Key and value are both encoded, so a space becomes %20; a null value is sent as empty,
        // giving k=.
        return url + separator + Uri.encode(key) + "=" + Uri.encode(value == null ? "" : value) + fragment;
    }

    /**
     * @return whether the url already names the app it belongs to
     */
    public static boolean containsAppKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // getQueryParameter throws for urls that are not hierarchical, such as mailto:, and
            // that counts as no key. An empty value still counts, since only null means absent.
            return Uri.parse(url).getQueryParameter(APP_KEY) != null;
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    /**
     * @return the url with the key of the app the activity shows (its {@link #APP_KEY} extra) added;
     * the url as it is when the activity shows no app
     */
    public static String appendAppKey(Activity activity, String url) {
        if (activity == null || activity.getIntent() == null) {
            return url;
        }
        String appKey = activity.getIntent().getStringExtra(APP_KEY);
        if (TextUtils.isEmpty(appKey)) {
            return url;
        }
        // Always appends, so a url that already names an app gets a second hiAppKey;
        // containsAppKey tells whether one is already there.
        return appendQueryParam(url, APP_KEY, appKey);
    }

    /**
     * Opens the url in the system's browser.
     */
    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs the new-task flag, or
        // the platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No browser on the device.
        }
    }

    /**
     * @return the last path segment of the url (the file it names), or "" when it has none
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }

    /**
     * @return the folder of the page at baseUrl (without query or fragment), against which the
     * page's relative links resolve: for a web page up to its last '/', for a file page without
     * it; for an offline page under offlineRootPath, the folder relative to that root
     */
    public static String getAbsoluteBaseUrl(String baseUrl, String offlineRootPath) {
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        String base = baseUrl;
        // Query and fragment are cut first, so a '/' inside them is never taken as the end of the
        // folder.
        int query = base.indexOf('?');
        if (query >= 0) {
            base = base.substring(0, query);
        }
        int fragment = base.indexOf('#');
        if (fragment >= 0) {
            base = base.substring(0, fragment);
        }
        int scheme = base.indexOf("://");
        int slash = base.lastIndexOf('/');
        if (slash > (scheme < 0 ? -1 : scheme + 2)) {
            base = base.substring(0, slash + 1);
        }
        if (!TextUtils.isEmpty(offlineRootPath) && base.startsWith(offlineRootPath)) {
            base = base.substring(offlineRootPath.length());
        }
        // A file folder is joined to the link with a separator, so it goes without its last '/'.
        if (base.toLowerCase(java.util.Locale.US).startsWith("file:") || scheme < 0
                || !TextUtils.isEmpty(offlineRootPath) && baseUrl.startsWith(offlineRootPath)) {
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
        }
        return base;
    }

    /**
     * Renames the file at path to newName in the same folder.
     *
     * @return whether the file was renamed
     */
    public static boolean renameFile(String path, String newName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newName)) {
            return false;
        }
        File file = new File(path);
        // The new name stays in the old parent folder; a missing file gives false without trying,
        // and any refused rename gives renameTo's false.
        return file.exists() && file.renameTo(new File(file.getParentFile(), newName));
    }

    /**
     * Records now as the time the app was last checked for a new version.
     */
    public static void setTimeStamp(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        // One entry per app, keyed by the prefix plus the app key, holding wall-clock
        // milliseconds.
        PreferenceUtil.putLong(TIME_STAMP_KEY + appKey, System.currentTimeMillis());
    }
}
