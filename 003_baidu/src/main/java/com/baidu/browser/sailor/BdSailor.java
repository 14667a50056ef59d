/*
 * Holds the one browser kernel of the process. init hands the application context to the web
 * engine factory, the core and the platform, then marks the kernel ready and posts a start step to
 * the main thread. After that, hosts reach the shared client, the browser-wide settings, the
 * engine's version and cache, and the last resumed view through this same instance.
 */
package com.baidu.browser.sailor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.baidu.browser.core.BdCore;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.webkit.loader.IWebkitLoaderListener;
import com.baidu.webkit.sdk.WebViewFactory;

/**
 * The browser kernel's entry: set up once with the application context before the first
 * {@link BdSailorWebView} is made. The page engine here is Android's own WebView.
 */
public final class BdSailor {

    /**
     * Made eagerly, so getInstance works before init; only sInstance tells whether init has run.
     */
    private static final BdSailor INSTANCE = new BdSailor();

    public static final String LOG_TAG = "BdSailor";

    /** Set once the kernel is set up; null before. */
    static volatile BdSailor sInstance;

    private Context mAppContext;
    private BdSailorClient mSailorClient = new BdSailorClient();
    private final BdSailorSettings mSailorSettings = new BdSailorSettings();
    private BdSailorWebView mCurSailorWebView;

    private BdSailor() {
    }

    public static BdSailor getInstance() {
        return INSTANCE;
    }

    public synchronized void init(final Context context) {
        // Only the first call with a non-null context does anything. Later calls and null contexts
        // are ignored, and synchronized keeps two threads from both setting up the kernel.
        if (mAppContext == null && context != null) {
            // The application context is kept so the kernel holds no activity alive; the passed
            // context is kept only when it has no application context.
            mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            WebViewFactory.setContext(mAppContext);
            BdCore.getInstance().init(mAppContext);
            BdSailorPlatform.getInstance().init(mAppContext);
            // Written after the three set-up calls; as the field is volatile, a thread that reads
            // it non-null also sees what this thread wrote during them.
            sInstance = this;
            // Posted rather than run, so it runs on the main thread after init returns, whichever
            // thread called init.
            new Handler(Looper.getMainLooper()).post(new PlatformStartRunnable(this));
        }
    }

    /** Sets the kernel up for the named host; the name is not needed by this engine. */
    public void init(final Context context, final String appName) {
        init(context);
    }

    public void addListener(final IWebkitLoaderListener listener) {
        BdSailorPlatform.getWebkitManager().addListener(listener);
    }

    public void setWebkitEnable(final boolean enable) {
        BdSailorPlatform.getWebkitManager().setEnabled(enable);
    }

    /**
     * Loads the page engine. The engine here is Android's own WebView, always present: it is ready
     * at once, and the listeners are told so. With the engine turned off nothing is loaded.
     */
    public void initWebkit(final String packageName, final boolean loadByLibPath) {
        // After setWebkitEnable(false), listeners are never told the engine is ready.
        if (BdSailorPlatform.getWebkitManager().isEnabled()) {
            BdSailorPlatform.getWebkitManager().onWebkitReady();
        }
    }

    /** @return the version of the page engine: the system WebView's */
    public String getZeusVersionName() {
        // getCurrentWebViewPackage exists from API 26. Below that, or with no package or name, the
        // result is "", so on API 24 it is always "".
        android.content.pm.PackageInfo info = android.os.Build.VERSION.SDK_INT >= 26
                ? WebView.getCurrentWebViewPackage() : null;
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public BdSailorClient getSailorClient() {
        return mSailorClient;
    }

    /** The host's answers to the browser; null puts back the base one. */
    public void setSailorClient(final BdSailorClient client) {
        mSailorClient = client != null ? client : new BdSailorClient();
    }

    public BdSailorSettings getSailorSettings() {
        return mSailorSettings;
    }

    /** @return the browser view the user works in now, or null */
    public BdSailorWebView getCurSailorWebView() {
        return mCurSailorWebView;
    }

    public void setCurSailorWebView(final BdSailorWebView view) {
        mCurSailorWebView = view;
    }

    public synchronized boolean isInit() {
        return mAppContext != null;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * Clears the engine's resource cache; the engine keeps one cache for all its views.
     */
    public void clearCache(final boolean includeDiskFiles) {
        if (mAppContext != null) {
            // A throwaway WebView is made only to reach the shared cache; before init nothing is
            // cleared.
            new WebView(mAppContext).clearCache(includeDiskFiles);
        }
    }
}
