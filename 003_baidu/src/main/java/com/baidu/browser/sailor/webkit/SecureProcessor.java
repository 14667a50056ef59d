/*
 * Holds per-view security state that is used at three moments. At each page start, init resets the
 * script check and reapplies the settings. Before a load, checkUrl records the url and whether its
 * script still needs checking. On each resource request, interceptRequest answers private file:
 * reads with an empty page. Objects are recorded in jsInterfaces whether or not the engine also
 * bridges them, so prompt calls can find them by name.
 */
package com.baidu.browser.sailor.webkit;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.webkit.sdk.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The security rules of one page view: which Java objects its scripts may reach, and which of the
 * program's private files a file: page may read. On Android before 4.2 a page can reach every
 * method of a bridged object; with the holes fixed, objects are then only reached through prompt
 * calls, which check what they call.
 */
public class SecureProcessor {

    private final BdWebView webView;
    /**
     * Maps name to object; a second object under the same name replaces the first.
     */
    private final Map<String, Object> jsInterfaces = new HashMap<>();
    private boolean fixSecurityHoles;
    private boolean fileSchemaOnPrivate;
    /**
     * Set from outside; when false, checkUrl marks every page as already checked.
     */
    private boolean needImpactScript;
    private boolean scriptImpacted;
    /**
     * The url passed to the last checkUrl, or null after a reset.
     */
    private String checkedUrl;

    public SecureProcessor(BdWebView webView) {
        this.webView = webView;
    }

    /** The objects pages reach by name. */
    public Map<String, Object> getJsInterfaces() {
        return jsInterfaces;
    }

    /**
     * Records the object; @return whether it may also be bridged by the engine (not on a system
     * with the bridge hole while the holes are fixed)
     */
    public boolean allowJsInterface(Object object, String name) {
        // A null object or an empty name is neither recorded nor bridged.
        if (object == null || TextUtils.isEmpty(name)) {
            return false;
        }
        jsInterfaces.put(name, object);
        // Example: with the holes fixed on API 16 this gives false, so the object is reached only
        // through prompt calls; on API 17 or later, or with the holes not fixed, it gives true.
        return !isSecureCheckEnabled();
    }

    /** Forgets the object of that name; the engine's bridge may drop it too. */
    public boolean canRemoveJsInterface(String name) {
        jsInterfaces.remove(name);
        // Always true, so the engine may drop its bridge even for a name that was never recorded.
        return true;
    }

    public void setFixSecurityHoles(boolean fix) {
        fixSecurityHoles = fix;
    }

    public boolean isSecurityEnabled() {
        return fixSecurityHoles;
    }

    /** Whether calls from pages are checked here: holes fixed on a system that has them. */
    public boolean isSecureCheckEnabled() {
        // JELLY_BEAN_MR1 is API 17, so only systems up to API 16 take the checked path.
        return fixSecurityHoles && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public void setFileSchemaOnPrivate(boolean allow) {
        fileSchemaOnPrivate = allow;
    }

    public void setNeedImpactScript(boolean need) {
        needImpactScript = need;
    }

    /** Whether the page's script has been checked since the page started. */
    public boolean isScriptImpacted() {
        return scriptImpacted;
    }

    public void resetSecureState() {
        scriptImpacted = false;
        checkedUrl = null;
    }

    /** A page starts: its checks start over and the rules are applied. */
    public void init() {
        // The state is reset before the policy is applied, so a new page never inherits the
        // previous page's checked url.
        resetSecureState();
        applySecurityPolicy();
    }

    /** Turns off what lets a file: page reach other files, and the system's own bridges. */
    @SuppressWarnings("deprecation")
    public void applySecurityPolicy() {
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Same condition as isSecureCheckEnabled; these names are bridges the system itself may
        // add on releases before API 17.
        if (fixSecurityHoles && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /** A url is about to load. */
    public void checkUrl(String url) {
        checkedUrl = url;
        // With needImpactScript off, the page counts as checked at once; with it on, the page
        // counts as unchecked.
        scriptImpacted = !needImpactScript;
    }

    public String getCheckedUrl() {
        return checkedUrl;
    }

    /**
     * @return an empty page in place of a file: request for the program's private files when file
     *         pages may not read them; null lets the request through
     */
    public WebResourceResponse interceptRequest(BdWebView view, String url) {
        // A request passes untouched when private reads are allowed, when the url is null, or when
        // it is not a file: url.
        if (fileSchemaOnPrivate || url == null || !url.startsWith("file:")) {
            return null;
        }
        String path = Uri.decode(url.substring("file:".length())).replaceFirst("^/+", "/");
        boolean isPrivate;
        try {
            String dataDir = new File(view.getContext().getApplicationInfo().dataDir).getCanonicalPath();
            // Canonical paths resolve ".." segments and symbolic links before the prefix test, so
            // a path is judged by where it really ends up, not by how it is written.
            isPrivate = new File(path).getCanonicalPath().startsWith(dataDir);
        } catch (IOException e) {
            // When either path cannot be resolved, the request is treated as private and blocked.
            isPrivate = true;
        }
        if (isPrivate) {
            // An empty text body answers the request in place of the file's content.
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

    public void release() {
        // Drops the recorded objects and the script check state; the view's settings are not
        // touched.
        jsInterfaces.clear();
        resetSecureState();
    }
}
