/*
 * Holds one process-wide instance that owns the event center, the feature center, the usage
 * records and the engine manager, and hands them out through static getters. init() must run
 * first. It fixes the application context, sets up the event center before the features, and
 * registers for screen broadcasts on the main thread. pause() and resume() are driven by those
 * broadcasts and share a delayed message and the mWebkitTimerPaused flag. The file-chooser calls
 * are passed on to the upload feature when one is registered, and otherwise the page's callback is
 * answered with null.
 */
package com.baidu.browser.sailor.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.browser.sailor.feature.upload.BdUploadFeature;
import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventCenter;
import com.baidu.browser.sailor.platform.featurecenter.BdSailorFeatureCenter;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.webkit.WebkitTimerManager;
import com.baidu.webkit.sdk.CookieSyncManager;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient;

import java.util.List;

/**
 * The browser's platform: its event center, feature center, usage counts and engine manager, set
 * up once with the application context by {@link #init(Context)}.
 */
public final class BdSailorPlatform {

    public static final String TAG = "BdSailorPlatform";

    /**
     * Created eagerly when the class loads, so getInstance() and the static getters never see
     * null, even before init().
     */
    private static final BdSailorPlatform INSTANCE = new BdSailorPlatform();
    /**
     * A background pause waits this long, so a quick switch away and back never pauses the engine.
     */
    private static final long PAUSE_DELAY_MS = 3000L;

    private final BdSailorEventCenter mEventCenter = new BdSailorEventCenter();
    private final BdSailorFeatureCenter mFeatureCenter = new BdSailorFeatureCenter();
    private final BdSailorStatic mStatic = new BdSailorStatic();
    private final BdWebkitManager mWebkitManager = new BdWebkitManager();
    /**
     * Null until init() succeeds, and init() uses it as its "already done" mark.
     */
    Context mContext;
    /** Whether the engine's timers were paused while the program was in the background. */
    boolean mWebkitTimerPaused;
    /**
     * Bound to the main looper, so pause messages and the receiver task always run on the main
     * thread, whatever thread calls pause() or init().
     */
    private PauseHandler mPauseHandler;
    private BroadcastReceiver mScreenReceiver;

    private BdSailorPlatform() {
    }

    public static BdSailorPlatform getInstance() {
        return INSTANCE;
    }

    /** Sets the platform up: the event center, then the features. Later calls do nothing. */
    public synchronized void init(Context context) {
        // A null context returns without setting mContext, so a later call with a real context can
        // still set the platform up.
        if (mContext != null || context == null) {
            return;
        }
        // Prefers the application context so that holding it for the life of the process does not
        // keep an Activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The event center is set up before the features, so features can use it while they
        // initialise.
        mEventCenter.init(mContext);
        mFeatureCenter.initFeature(mContext);
        mPauseHandler = new PauseHandler(this, Looper.getMainLooper());
        // Posted rather than run here, so the task runs on the main thread after init() returns,
        // even when init() is called on another thread.
        mPauseHandler.post(new ReceiverRegisterTask(this));
    }

    /** The program went to the background: the engine pauses after a moment if it stays there. */
    public void pause() {
        if (mPauseHandler != null) {
            // Dropping the earlier message first means repeated calls restart the wait. Calls at 0
            // ms and 2000 ms give one message at 5000 ms, not two.
            mPauseHandler.removeMessages(1);
            mPauseHandler.sendEmptyMessageDelayed(1, PAUSE_DELAY_MS);
        }
    }

    /** The program is back: a pending pause is dropped, and paused timers run again. */
    @SuppressWarnings("deprecation")
    public void resume() {
        if (mPauseHandler != null) {
            // Cancels a pause still waiting out its delay, so a return within 3000 ms leaves the
            // engine untouched.
            mPauseHandler.removeMessages(1);
        }
        if (mWebkitTimerPaused) {
            // The flag clears only when resumeTimers() succeeds. After a failure it stays true, so
            // the next resume() tries again.
            mWebkitTimerPaused = !WebkitTimerManager.getInstance().resumeTimers();
            if (mContext != null) {
                // Cookie syncing restarts only when the timers had been paused.
                CookieSyncManager.createInstance(mContext).startSync();
            }
        }
    }

    /** @return whether one of the program's processes is in the foreground */
    boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager or no process list, the answer is "not in the foreground".
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name counts, so other processes of
            // the app never count as foreground.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** Pauses the engine while the screen is off, resumes it once the user is back. */
    void registerReceiver() {
        // Returns before init() or when already registered, so the receiver is registered at most
        // once.
        if (mContext == null || mScreenReceiver != null) {
            return;
        }
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // SCREEN_OFF only schedules the delayed pause. USER_PRESENT arrives after unlock
                // and resumes, so simply turning the screen on resumes nothing.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    pause();
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    resume();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered with no handler, so onReceive runs on the main thread alongside the
        // PauseHandler messages.
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    public Context getAppContext() {
        return mContext;
    }

    public static BdSailorEventCenter getEventCenter() {
        return INSTANCE.mEventCenter;
    }

    public static BdSailorFeatureCenter getFeatureCenter() {
        return INSTANCE.mFeatureCenter;
    }

    public static BdSailorStatic getStatic() {
        return INSTANCE.mStatic;
    }

    public static BdWebkitManager getWebkitManager() {
        return INSTANCE.mWebkitManager;
    }

    /** Checks for a newer page engine, off the calling thread. */
    public void checkWebkitUpdate() {
        // Each call starts a new thread, so two calls run two checks at once.
        new Thread(new ZeusUpdateTask(this), "ZeusUpdate").start();
    }

    public Feature findSailorFeature(String name) {
        // Null or empty names return null without asking the feature center.
        return TextUtils.isEmpty(name) ? null : mFeatureCenter.getFeatureByName(name);
    }

    /** @return the page shown for a page that failed to load */
    public static String getDefaultErrorPageHtml(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // The app label is HTML-encoded before it is put into the markup, so characters such as
        // "<" or "&" in the label show as text.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
                + "<body style=\"text-align:center;color:#666666\"><p>" + TextUtils.htmlEncode(String.valueOf(label))
                + "</p><p>&#x26A0;</p></body></html>";
    }

    private static BdUploadFeature uploadFeature() {
        Feature feature = getFeatureCenter().getFeatureByName(BdUploadFeature.NAME);
        // instanceof rejects both a missing feature and a feature of another type registered under
        // the upload name.
        return feature instanceof BdUploadFeature ? (BdUploadFeature) feature : null;
    }

    public static boolean onShowFileChooser(Activity activity, ValueCallback<Uri[]> callback,
            WebChromeClient.FileChooserParams params) {
        BdUploadFeature upload = uploadFeature();
        if (upload == null) {
            // The callback is answered with null so the page's chooser request is settled even
            // when no upload feature exists.
            callback.onReceiveValue(null);
            return false;
        }
        return upload.showFileChooser(activity, callback, params);
    }

    public static void openFileChooser(Activity activity, ValueCallback<Uri> callback) {
        // The shorter overloads pass null for the accept type and the capture mode.
        openFileChooser(activity, callback, null, null);
    }

    public static void openFileChooser(Activity activity, ValueCallback<Uri> callback, String acceptType) {
        openFileChooser(activity, callback, acceptType, null);
    }

    public static void openFileChooser(Activity activity, ValueCallback<Uri> callback, String acceptType,
            String capture) {
        BdUploadFeature upload = uploadFeature();
        if (upload == null) {
            // Answered with null for the same reason as in onShowFileChooser.
            callback.onReceiveValue(null);
            return;
        }
        upload.openFileChooser(activity, callback, acceptType, capture);
    }
}
