/*
 * Static helpers for the script bridge and page handling. They build JavaScript call strings, post
 * work to the main thread, match text and urls, give load errors a name, and tell whether a view
 * is on screen. Nothing here keeps state except one shared Handler for the main thread.
 */
package com.baidu.browser.sailor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorSettings;

import org.json.JSONObject;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Small helpers of the browser's script and page handling: script callbacks, url parts, the
 * main thread, error names and whether a page is on screen.
 */
public final class RegexUtil {

    /**
     * Created when the class is first used and bound to the main looper, so tasks posted from any
     * thread run on the UI thread in the order they were posted.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RegexUtil() {
    }

    /** @return the script that calls callback with the JSON text (or null) */
    public static String buildJsonCallback(String callback, String json) {
        // The JSON is inserted as-is, without being checked. For example ("cb", "{\"a\":1}") gives
        // cb({"a":1}), and a null or empty json gives cb(null).
        return callback + "(" + (TextUtils.isEmpty(json) ? "null" : json) + ")";
    }

    /** @return the script that calls callback with the number */
    public static String buildIntCallback(String callback, int value) {
        // For example ("cb", 5) gives cb(5).
        return callback + "(" + value + ")";
    }

    /**
     * @return the script that calls callback with the value as a string literal in the given quote;
     *         the quote, backslashes and line breaks inside the value are escaped
     */
    public static String buildQuotedCallback(String callback, Object value, String quote) {
        // A null value becomes an empty literal, for example cb('').
        String text = value == null ? "" : String.valueOf(value);
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled. For example the value a'b with quote ' gives cb('a\'b').
        text = text.replace("\\", "\\\\").replace(quote, "\\" + quote)
                .replace("\r", "\\r").replace("\n", "\\n");
        return callback + "(" + quote + text + quote + ")";
    }

    public static void postTask(Runnable task) {
        // Can be called from any thread; the task runs later on the main thread, never inside this
        // call.
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        // The delay counts from this call, in milliseconds.
        MAIN.postDelayed(task, delayMillis);
    }

    /** @return whether the pattern occurs in the text (case ignored); false for a bad pattern */
    public static boolean find(String text, String regex) {
        if (text == null || regex == null) {
            return false;
        }
        try {
            // The pattern is compiled again on every call and may match anywhere in the text. For
            // example find("Foo.bar", "foo") is true.
            return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text).find();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /** @return the query parameter of that name (still encoded), or null */
    public static String getUrlParam(String url, String name) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return null;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        // The search for # starts at the ?, so a fragment ends the query string.
        int end = url.indexOf('#', query);
        String params = end < 0 ? url.substring(query + 1) : url.substring(query + 1, end);
        // An empty query string splits into one empty pair, whose key never equals a non-empty
        // name.
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(key)) {
                // The first matching pair wins. For "a?x=1&y#z", the name y gives "" (present with
                // no value), x gives "1", and z gives null.
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }

    /** @return whether the url's host is that host (case ignored) */
    public static boolean matchesHost(String url, String host) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host)) {
            return false;
        }
        // Uri.parse does no validation; a url with no host part gives a null host and so false.
        String urlHost = Uri.parse(url).getHost();
        return urlHost != null && urlHost.equalsIgnoreCase(host);
    }

    /** @return the program's version name as a script string literal */
    public static String getVersion(Context context) {
        String name = "";
        try {
            // The name comes from the installed package of this context.
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            name = "";
        }
        // The result is always a double-quoted literal, for example "1.2" including the quotes. A
        // missing package or a null version name gives the empty literal.
        return JSONObject.quote(name != null ? name : "");
    }

    /** @return whether pages may be swiped back and forward */
    public static boolean isGestureEnabled() {
        BdSailorSettings settings = BdSailor.getInstance().getSailorSettings();
        // Missing settings count as disabled.
        return settings != null && settings.isGestrueBackForwardEnabled();
    }

    /** @return the names of the load errors, by their codes */
    public static SparseArray<String> loadErrorTable(Context context) {
        // A new table is built on every call; callers can keep it and pass it to getErrorMessage.
        SparseArray<String> table = new SparseArray<>();
        table.put(WebViewClient.ERROR_UNKNOWN, "unknown");
        table.put(WebViewClient.ERROR_HOST_LOOKUP, "host_lookup");
        table.put(WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME, "unsupported_auth_scheme");
        table.put(WebViewClient.ERROR_AUTHENTICATION, "authentication");
        table.put(WebViewClient.ERROR_PROXY_AUTHENTICATION, "proxy_authentication");
        table.put(WebViewClient.ERROR_CONNECT, "connect");
        table.put(WebViewClient.ERROR_IO, "io");
        table.put(WebViewClient.ERROR_TIMEOUT, "timeout");
        table.put(WebViewClient.ERROR_REDIRECT_LOOP, "redirect_loop");
        table.put(WebViewClient.ERROR_UNSUPPORTED_SCHEME, "unsupported_scheme");
        table.put(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, "failed_ssl_handshake");
        table.put(WebViewClient.ERROR_BAD_URL, "bad_url");
        table.put(WebViewClient.ERROR_FILE, "file");
        table.put(WebViewClient.ERROR_FILE_NOT_FOUND, "file_not_found");
        table.put(WebViewClient.ERROR_TOO_MANY_REQUESTS, "too_many_requests");
        return table;
    }

    /** @return the name of the error code, or null for 0 (no error) and unknown codes */
    public static String getErrorMessage(int errorCode, SparseArray<String> table) {
        // Load error codes are negative, so 0 means no error. A code that is not in the table also
        // gives null, because SparseArray.get returns null for a missing key.
        if (errorCode == 0 || table == null) {
            return null;
        }
        return table.get(errorCode);
    }

    /** @return whether the view is shown: attached, visible up its parents and partly on screen */
    public static boolean isPageVisible(View view) {
        // A null window token means the view is not attached. isShown is false if the view or any
        // of its ancestors is not visible.
        if (view == null || view.getWindowToken() == null || !view.isShown()) {
            return false;
        }
        // getGlobalVisibleRect is false when the view is fully clipped or off screen, so a view
        // scrolled away counts as not visible.
        return view.getGlobalVisibleRect(new Rect());
    }

    /** @return whether the view is shown inside that container */
    public static boolean isPageVisible(View view, ViewGroup container) {
        // A null container skips the container check; a hidden container makes any view inside it
        // count as not visible.
        if (container != null && !isPageVisible(container)) {
            return false;
        }
        return isPageVisible(view);
    }
}
