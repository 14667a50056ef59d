/*
 * Runs script in one page view. runJavaScript builds a call to a named page function with
 * string-literal arguments. runBaseJavaScript goes through the feature center and runs the script
 * of each enabled feature in this view. Both load their script through the view's loadJavascript.
 * The WebJsClient is only held here for other code to get and set.
 */
package com.baidu.browser.sailor.webkit;

import android.text.TextUtils;

import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.featurecenter.Feature;

import org.json.JSONObject;

/**
 * Runs script in a page view: calls of named page functions, and the base script the enabled
 * features inject into every page once it has loaded.
 */
public class BdWebJsEngine {

    /** A feature's script for every page. */
    public interface JsInjector {

        /** @return the script to run in the page, or null for none */
        String getInjectScript(BdWebView view);
    }

    private final BdWebView webView;
    /**
     * Null until setWebJsClient is called.
     */
    private WebJsClient webJsClient;

    public BdWebJsEngine(BdWebView webView) {
        this.webView = webView;
    }

    public WebJsClient getWebJsClient() {
        return webJsClient;
    }

    public void setWebJsClient(WebJsClient client) {
        webJsClient = client;
    }

    /** Calls the page's function with the arguments, each as a string literal. */
    public void runJavaScript(String functionName, String... args) {
        // A null or empty function name sends nothing to the page.
        if (TextUtils.isEmpty(functionName)) {
            return;
        }
        // For example ("f", "a", null) gives f("a",null); a null args array gives f().
        StringBuilder script = new StringBuilder(functionName).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    script.append(',');
                }
                // JSONObject.quote wraps each argument in double quotes and escapes quotes,
                // backslashes and control characters, so the argument cannot end the literal
                // early.
                script.append(args[i] == null ? "null" : JSONObject.quote(args[i]));
            }
        }
        script.append(')');
        webView.loadJavascript(script.toString());
    }

    /** Runs the scripts of the features that are on for the view. */
    public void runBaseJavaScript() {
        // Scripts run in the order the feature center lists its features, each sent as a separate
        // load.
        for (Feature feature : BdSailorPlatform.getFeatureCenter().getAllFeatures()) {
            if (feature == null || !feature.isEnable()) {
                continue;
            }
            JsInjector injector = feature.getJsInjector();
            // A feature that is on but has no injector, or whose script is null or empty, adds
            // nothing.
            String script = injector != null ? injector.getInjectScript(webView) : null;
            if (!TextUtils.isEmpty(script)) {
                webView.loadJavascript(script);
            }
        }
    }
}
