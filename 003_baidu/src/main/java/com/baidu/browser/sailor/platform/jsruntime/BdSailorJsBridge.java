/*
 * Receives pages' calls by namespace and sends each to a host-added feature, falling back to the
 * feature center's script feature of that name. Asynchronous calls are queued to the main thread
 * and answered through the page's callback. Synchronous calls run on the calling thread and return
 * their answer. The external feature map is guarded by its own lock because calls and
 * registrations come from different threads.
 */
package com.baidu.browser.sailor.platform.jsruntime;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.featurecenter.BdSailorBaseFeature;
import com.baidu.browser.sailor.webkit.BdWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The object pages reach the browser through: a call names a namespace, a method, its params and
 * the page's callback. The host's features of that namespace answer first, then the browser's own
 * script features. Calls run on the main thread.
 */
public class BdSailorJsBridge {

    private static final String TAG = "BdSailorJsBridge";

    private final BdWebView webView;
    /**
     * Every access takes the map's lock, since pages call in on a thread other than the main one.
     */
    private final Map<String, ExternalJsFeature> externalFeatures = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BdSailorJsBridge(BdWebView webView) {
        this.webView = webView;
    }

    public void addExternalJsFeature(String namespace, ExternalJsFeature feature) {
        if (!TextUtils.isEmpty(namespace) && feature != null) {
            synchronized (externalFeatures) {
                // A namespace already present is replaced, so the host can override a feature of
                // the same name.
                externalFeatures.put(namespace, feature);
            }
        }
    }

    public void removeExternalJsFeature(String namespace) {
        synchronized (externalFeatures) {
            externalFeatures.remove(namespace);
        }
    }

    public void cleanAllExternalJsFeature() {
        synchronized (externalFeatures) {
            externalFeatures.clear();
        }
    }

    private ExternalJsFeature external(String namespace) {
        synchronized (externalFeatures) {
            return externalFeatures.get(namespace);
        }
    }

    /** A page's call, answered later through its callback. */
    @JavascriptInterface
    public void exec(final String namespace, final String method, final String params, final String callback) {
        // The page's call arrives off the main thread, so it is queued to the main thread. All
        // dispatches of one bridge therefore run there in order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is queued, because the view can be
                // destroyed in between.
                if (webView.isDestroyed()) {
                    return;
                }
                // Host features take precedence, so a host namespace hides a built-in feature of
                // the same name.
                JsBridge2 bridge = external(namespace);
                if (bridge == null) {
                    bridge = BdSailorPlatform.getFeatureCenter().getJsFeatureByName(namespace);
                }
                if (bridge == null) {
                    BdLog.d(TAG, "no script feature " + namespace);
                    return;
                }
                if (bridge instanceof BdSailorBaseFeature) {
                    ((BdSailorBaseFeature) bridge).setCurrentWebView(webView);
                }
                bridge.dispatch(method, params, callback);
            }
        });
    }

    /** A page's call it waits for; @return the answer, or "" when nothing answers */
    @JavascriptInterface
    public String execSync(String namespace, String method, String params, String callback) {
        // Not posted: it runs on the calling thread, which waits for the returned string.
        JsBridge2 bridge = external(namespace);
        if (bridge == null) {
            bridge = BdSailorPlatform.getFeatureCenter().getJsFeatureByName(namespace);
        }
        // Only bridges that also answer synchronously take part. Every ExternalJsFeature does,
        // while built-in features need to implement JsRuntimeHandler themselves. The rest get "".
        if (bridge instanceof JsRuntimeHandler) {
            String result = ((JsRuntimeHandler) bridge).dispatchForResult(method, params, callback);
            return result != null ? result : "";
        }
        return "";
    }
}
