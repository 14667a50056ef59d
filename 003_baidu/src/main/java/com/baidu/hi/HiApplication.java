/*
 * Sets up the application process: on start, onCreate checks which process it is running in and
 * stops early for helper processes. The main path then sets up logging, database libraries,
 * plugins, sign-in and wallet, storage directories, crash reporting, locale tracking and the
 * phone-state receiver. Connection state is held in the static appStatus, and the display locale
 * in the static locale and systemLocale. Callers use these through static getters, and
 * LocaleChangeReceiver refreshes the locale when it changes. Helpers run bus and other work on the
 * main thread through a shared Handler.
 */
package com.baidu.hi;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.internal.EapComponentFactory;
import com.baidu.hi.activities.ProcessManager;
import com.baidu.hi.bus.OttoBus;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.UserInfo;
import com.baidu.hi.jsbridge.JsBridgeConfig;
import com.baidu.hi.logic.HttpFileDownloadLogic;
import com.baidu.hi.logic.SoundManager;
import com.baidu.hi.logic.TranslateLogic;
import com.baidu.hi.mdc.core.MdcManager;
import com.baidu.hi.plugin.HiPluginAPIManager;
import com.baidu.hi.qr.QrPluginClient;
import com.baidu.hi.receiver.InComingCallReceiver;
import com.baidu.hi.sapi2.api.HiSapiManager;
import com.baidu.hi.sapi2.api.HiSapiUtils;
import com.baidu.hi.utils.BaseLogCenter.LogLevel;
import com.baidu.hi.utils.CrashHandler;
import com.baidu.hi.utils.ExpressionHelper;
import com.baidu.hi.utils.HostReplacement;
import com.baidu.hi.utils.LogParams;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.wallet.WalletManager;
import com.baidu.searchbox.aps.center.init.manager.PluginInitManager;
import com.baidu.searchbox.aps.center.net.manager.PluginNetManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class HiApplication extends Application {
    /**
     * Set only in onCreate, after the ":remote"/":dumper" check, so it stays null in those
     * processes and static helpers that use it, such as isChineseLanguage, must not run there.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * Defaults to true and is replaced in onCreate by a boolean read from the manifest meta-data;
     * it decides whether crash reporting through CrabSDK is started.
     */
    public static boolean exceptionLogEnabled = true;

    /**
     * 应用状态
     */
    public enum AppStatus {
        NO_NETWORK,
        CONNECTING,
        RETRY,
        NOT_CONNECTION,
        HANDSHACK,
        CONNECTION_OK,
        LOGINFAILD,
        LOGIN_READLY,
        OFFLINE
    }

    /**
     * Cloned at class load so later changes to the default locale do not alter this copy;
     * LocaleChangeReceiver re-clones it when the system locale changes.
     */
    static Locale systemLocale = (Locale) Locale.getDefault().clone();
    /**
     * Starts as the system locale and is replaced by resolveLocale in initLocale and
     * refreshLocale, which may set it to null when no language index matches.
     */
    private static Locale locale = systemLocale;

    /**
     * A single static receiver, registered in initLocale for ACTION_LOCALE_CHANGED.
     */
    private static final LocaleChangeReceiver localeReceiver = new LocaleChangeReceiver();

    /**
     * Starts as OFFLINE; isOnline and isReadyForNetwork treat only LOGIN_READLY as logged in.
     */
    private static
    @NonNull
    AppStatus appStatus = AppStatus.OFFLINE;
    /**
     * Assigned in the constructor, so getInstance works even in processes where onCreate returns
     * early.
     */
    @SuppressLint("StaticFieldLeak")
    private static HiApplication instance = null;
    public static UserInfo userInfo;
    private Handler handler = null;

    public static void setAppStatus(@NonNull AppStatus appStatus) {
        HiApplication.appStatus = appStatus;
    }

    public static boolean isLocaleChanged(Locale currentLocale) {
        return !locale.equals(currentLocale);
    }

    /**
     * Silently ignores an empty path, a missing file and a failed delete.
     */
    private static void removeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes children depth first and stops at the first child that fails, leaving the rest in
     * place; returns false for an empty or missing path.
     */
    private static boolean deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!deleteRecursively(f.getAbsolutePath())) {
                        return false;
                    }
                }
            }
        }

        return file.delete();
    }

    /**
     * Locks on the class, the same lock runOnMainThread uses for the handler. A missing parent
     * directory is created first, and the file is only created if mkdirs succeeds; an IOException
     * is swallowed, so the returned File may not exist on disk.
     */
    private static File createFileIfAbsent(String filePath) {
        synchronized (HiApplication.class) {
            File file = new File(filePath);
            File parent = new File(file.getParent());
            try {
                if (!parent.exists()) {
                    if (parent.mkdirs()) {
                        file.createNewFile();
                    }
                } else if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                // 创建失败时仍返回文件对象
            }
            return file;
        }
    }

    public static void ensureDirectory(@NonNull String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Below API 26 this returns without changing anything. Otherwise the new locale is set on this
     * object's configuration and then copied into the application context's resources with the
     * current display metrics.
     */
    private void updateLocale(@NonNull Locale newLocale) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = newLocale;
        Configuration configuration = getInstance().getApplicationContext().getResources()
                .getConfiguration();
        configuration.setLocale(config.locale);
        getInstance().getApplicationContext().getResources().updateConfiguration(configuration, dm);
    }

    /**
     * @return 当前应用状态
     */
    public static @NonNull
    AppStatus getAppStatus2() {
        return appStatus;
    }

    public static HiApplication getInstance() {
        return instance;
    }

    private static final AppComponent appComponent = new AppComponent();

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Publishes this object for getInstance before attachBaseContext or onCreate run.
     */
    public HiApplication() {
        super();
        instance = this;
    }

    /**
     * Registers only in the main process, at priority 1000, so this receiver is ordered ahead of
     * lower-priority receivers for phone-state broadcasts.
     */
    private void registerPhoneStateReceiver() {
        if (!ProcessManager.isMainProcess()) {
            return;
        }

        InComingCallReceiver phoneStateReceiver = new InComingCallReceiver();
        IntentFilter phoneStateIntentFilter = new IntentFilter();
        phoneStateIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneStateIntentFilter.setPriority(1000);
        registerReceiver(phoneStateReceiver, phoneStateIntentFilter);
    }

    public static boolean isChineseLanguage() {
        // Reads the string for the active resource configuration, so the result follows the locale
        // applied by updateLocale.
        return "zh".equals(context.getResources().getString(R.string.language_tag));
    }

    /**
     * 创建应用目录并清理旧文件
     */
    public static void initDirectories() {
        // Each directory is made before its .nomedia marker, although createFileIfAbsent would
        // also create a missing parent.
        ensureDirectory(Constant.ROOT_DIR);
        createFileIfAbsent(Constant.ROOT_DIR + "/.nomedia");  //防止媒体扫描

        ensureDirectory(Constant.IMAGE_DIR);
        createFileIfAbsent(Constant.IMAGE_DIR + "/.nomedia");  //防止媒体扫描

        ensureDirectory(Constant.AUDIO_DIR);
        ensureDirectory(Constant.VIDEO_DIR);
        ensureDirectory(Constant.FILE_DIR);
        ensureDirectory(Constant.TEMP_DIR);
        ensureDirectory(Constant.LOG_DIR);
        ensureDirectory(Constant.DOWNLOAD_DIR);
        ensureDirectory(Constant.THUMBNAIL_DIR);
        ensureDirectory(Constant.AVATAR_DIR);
        ensureDirectory(Constant.CRASH_DIR);
        ensureDirectory(Constant.VOICE_DIR);
        ensureDirectory(Constant.SNAPSHOT_DIR);
        ensureDirectory(Constant.PLUGIN_DIR);
        ensureDirectory(Constant.WEB_CACHE_DIR);
        ensureDirectory(Constant.SKIN_DIR);
        ensureDirectory(Constant.H5_DIR);
        ensureDirectory(Constant.PUBLIC_ACCOUNT_DIR);
        ensureDirectory(Constant.CACHE_DIR);
        ensureDirectory(Constant.DATA_DIR);

        ensureDirectory(Constant.HEAD_ICON_DIR);
        createFileIfAbsent(Constant.HEAD_ICON_DIR + "/.nomedia");  //防止媒体扫描
        ensureDirectory("/data/data/com.baidu.hi/logo/");

        ensureDirectory(Constant.PICTURE_DIR);
        createFileIfAbsent(Constant.PICTURE_DIR + "/.nomedia");  //防止媒体扫描

        ensureDirectory(Constant.RECORD_DIR);

        // Obsolete paths are removed after the new layout exists; because deleteRecursively stops
        // at the first failure, a failed cleanup can leave part of a tree behind.
        removeFile(Constant.OBSOLETE_UPLOAD_FILE);
        deleteRecursively(Constant.OBSOLETE_DIR);
        deleteRecursively(Constant.OBSOLETE_H5_DIR);
        deleteRecursively(Constant.OBSOLETE_CACHE_DIR);
        ExpressionHelper.initExpressions();
        // These markers are written after ExpressionHelper.initExpressions, and createFileIfAbsent
        // makes the expression directories if they are still missing.
        createFileIfAbsent(Constant.EXPRESSION_DIR + "/.nomedia");
        createFileIfAbsent(Constant.CUSTOM_EXPRESSION_DIR + "/.nomedia");
    }

    private void initCrashHandler() {
        // The crash handler is initialised before it replaces the default uncaught-exception
        // handler for all threads.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * 注册locale变更事件
     */
    private void initLocale() {
        // The locale is resolved and applied before the receiver is registered; this relies on
        // context having been set in onCreate.
        locale = resolveLocale();
        updateLocale(locale);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(localeReceiver, intentFilter);
    }

    public static Locale getLocale() {
        return locale;
    }

    public static void refreshLocale() {
        // Shares the resolve-then-apply order with initLocale but does not register the receiver
        // again.
        locale = getInstance().resolveLocale();
        getInstance().updateLocale(locale);
    }

    private Locale resolveLocale() {
        Locale targetLocale = null;
        long langIndex = PreferenceUtil.getLanguageIndex();
        // A negative index, or one past the end of language_tag_array, leaves the result null.
        // Index 0 follows the system language: with a system locale of zh_TW the language is "zh",
        // giving Locale.CHINA, and any other language gives Locale.ENGLISH. Any other index uses
        // its tag from the array, for example "zh" at index 2 gives Locale.CHINA.
        if (langIndex >= 0) {
            String[] localeTags = getResources().getStringArray(R.array.language_tag_array);
            if (langIndex < localeTags.length) {
                // The long index is cast to int only after the bounds check above, so the cast
                // cannot go out of range here.
                String localeTag = localeTags[(int) langIndex];
                if (langIndex == 0) {
                    if ("zh".equalsIgnoreCase(getSystemLocale().getLanguage())) {
                        targetLocale = Locale.CHINA;
                    } else {
                        targetLocale = Locale.ENGLISH;
                    }
                } else {
                    if ("zh".equals(localeTag)) {
                        targetLocale = Locale.CHINA;
                    } else {
                        targetLocale = Locale.ENGLISH;
                    }
                }
            }
        }
        return targetLocale;
    }

    public static Locale getSystemLocale() {
        return systemLocale;
    }

    /**
     * 未登录就绪时发出网络错误提示
     *
     * @return 是否在线
     */
    public static boolean isOnline() {
        // Any state other than LOGIN_READLY, CONNECTION_OK included, counts as offline and posts
        // UI event 36889 with an empty string before returning false.
        if (appStatus != AppStatus.LOGIN_READLY) {
            UIEvent.getInstance().sendString(36889, "");
            return false;
        }
        return true;
    }

    public void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public void postEvent(BaseEvent eventCode) {
        // The runnable is built even for null, but it is only dispatched for a non-null event,
        // always on the main thread.
        Runnable runnable = () -> OttoBus.get().post(eventCode);
        if (eventCode != null) {
            runOnMainThread(runnable);
        }
    }

    /**
     * Supplies logging settings to LogUtil: non-debug and encrypted logs in every process, and
     * INFO level only in processes whose name ends with ":push". Everywhere else the level is
     * null, which leaves the choice to LogUtil.
     */
    private static class LogConfigProvider implements LogParams {

        @NonNull
        private final Context appContext;

        LogConfigProvider(@NonNull Context context) {
            appContext = context;
        }

        @Override
        public @Nullable LogLevel getLogLevel() {
            String processName = MiscUtils.getProcessName(appContext);
            if (processName != null && processName.endsWith(":push")) {
                return LogLevel.INFO;
            }
            return null;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public boolean isEncryptLog() {
            return true;
        }

        @NonNull
        @Override
        public Context getContext() {
            return appContext;
        }

        @Override
        public String getAppStatus() {
            // Reports the current static appStatus as its enum name at the moment of the call.
            return getAppStatus2().toString();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Only logs; it is attached to the plugin manager in pluginInitCallback.onFinish.
     */
    final PluginNetManager.UpdateListener mUpdateListener = new PluginNetManager.UpdateListener() {
        @Override
        public void onUpdated() {
            LogUtil.d("HiApplication", "APS_DEV::PluginNetManager.UpdateListener.onUpdated");
        }
    };

    private final PluginInitManager.InitCallback pluginInitCallback = new PluginInitManager.InitCallback() {
        @Override
        public void onInited(final String pluginId) {
            LogUtil.d("HiApplication", "APS_DEV::PluginInitManager.InitCallback.onInited： " + pluginId);
        }

        @Override
        public void onFinish() {
            LogUtil.d("HiApplication", "APS_DEV::PluginInitManager.InitCallback.onFinish");
            // The update listener is added before updateNetData is called for the plugin network
            // data.
            HiPluginAPIManager.getInstance().addUpdateListener(HiApplication.this, mUpdateListener);
            HiPluginAPIManager.getInstance().updateNetData(HiApplication.this);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // ":remote" and ":dumper" processes skip all setup, context included. ":push" and ":tools"
        // get only logging and the database libraries. ":megapp" and ":megappInstaller" also get
        // plugin setup, and all other processes run the full sequence.
        if (ProcessManager.isInProcess(this, ":remote", ":dumper")) {
            return;
        }

        context = this;

        LogUtil.initHiLog(new LogConfigProvider(context));

        SQLiteDatabase.loadLibs(getApplicationContext());

        if (ProcessManager.isInProcess(this, ":push", ":tools")) {
            return;
        }

        // Stays 0 when the "aps.versionDiff" meta-data is absent or the package lookup fails.
        int pluginFlag = 0;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if(ai != null && ai.metaData != null) {
                pluginFlag = ai.metaData.getInt("aps.versionDiff", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        HiPluginAPIManager.getInstance().init(this, pluginFlag);

        // init must come first; the async init reports back later through pluginInitCallback.
        HiPluginAPIManager.getInstance().doInitAsync(this, pluginInitCallback);

        if (ProcessManager.isInProcess(this, ":megapp", ":megappInstaller")) {
            return;
        }

        // The outer catch of Throwable keeps a failure in sign-in, wallet or biometric setup from
        // aborting the rest of onCreate.
        try {
            try {
                // Class.forName runs AsyncTask's static initialisation here, on the thread running
                // onCreate.
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // The sign-in domain comes from HostReplacement when that is enabled. It must be set
            // before the init call below, which reads it back with getDomain.
            if (HostReplacement.getInstance().isEnabled()) {
                HiSapiManager.getInstance().setDomain(HiSapiUtils.getPassDomain(HostReplacement.getInstance().getDomain()));
            } else {
                HiSapiManager.getInstance().setDomain(HiSapiUtils.getPassDomain());
            }
            HiSapiManager.getInstance().setApplicationId("com.baidu.hi");
            HiSapiManager.getInstance().init(context, HiSapiManager.getInstance().getDomain());
            WalletManager.getInstance().setApplicationId("com.baidu.hi");
            WalletManager.getInstance().initWallet(context);
            HiSapiManager.getInstance().initBioManager(this, HiSapiUtils.PASS_RIMID_RELEASE);

        } catch (Throwable th) {
            th.printStackTrace();
        }
        // The enterprise sign-in server is the setting "eap.server" (this machine by default).
        EapComponentFactory.getInstance().initialize(new AppConfig(context, "com.baidu.hi", "", "", "", "",
                System.getProperty("eap.server", "http://localhost/"), "resource:///com/baidu/eap/lib/eap_public.key"));

        // Makes Java networking prefer IPv4 addresses for later host lookups in this process.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        SoundManager.init();
        // onCreate runs on the main thread, so this handler is bound to the main looper.
        this.handler = new Handler();
        initDirectories();
        initCrashHandler();

        try {
            // The package lookup can only throw NameNotFoundException, which falls back to
            // enabling crash reporting.
            exceptionLogEnabled = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getBoolean("BaiduMobAd_EXCEPTION_LOG");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            exceptionLogEnabled = true;
        }

        if(exceptionLogEnabled) {
            // A failure while starting CrabSDK is logged and does not stop startup.
            try {
                CrabSDK.setEnableLog(false);
                CrabSDK.setCollectScreenshot(false);
                CrabSDK.init(this, "YOUR_CRAB_APP_KEY");
                // 注册nativecrash 崩溃状态采集功能
                CrabSDK.openNativeCrashHandler();
            } catch (Exception e) {
                LogUtil.e("HiApplication", "Crab.init Exception" + e.getMessage());
            }
        }

        // 启动时取消 id 为 1001 的通知
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1001);
        }
        // Runs after context is set, which initLocale needs for registering the receiver.
        initLocale();
        registerPhoneStateReceiver();

        JsBridgeConfig.getSetting()
                .setProtocol("BdHiJs")
                .setLoadReadyMethod("onBdHiJsReady");
        // Exposes the QR client to MdcManager under the key "QrScan".
        MdcManager.getInstance().registerProvider("QrScan", QrPluginClient.getInstance());
    }

    /**
     * 只有模拟器才会调用 Terminate
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        HttpFileDownloadLogic.getInstance().pauseAllDownloads();
    }

    /**
     * Defaults to true until setForeground is called, so isReadyForNetwork reports true during
     * startup.
     */
    private boolean foreground = true;

    public boolean isForeground() {
        return foreground;
    }

    //判断网络是否准备好的接口
    public boolean isReadyForNetwork() {
        // In the background this returns false when not logged in or when offline. In the foreground
        // it always returns true.
        if (!isForeground() && (appStatus != AppStatus.LOGIN_READLY || !NetworkUtil.isConnected())) {
            return false;
        }
        return true;
    }

    /**
     * On the main thread the runnable runs at once. From other threads it is posted to the main
     * looper, and the handler is created under the class lock when onCreate returned before
     * setting it. A null runnable is ignored.
     */
    public void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            synchronized (HiApplication.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
            handler.post(runnable);
        }
    }

    public Handler getHandler() {
        // Lazily creates a Handler on the calling thread's looper, not always the main one;
        // Handler() needs a Looper on that thread.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        return this.handler;
    }

    public void registerBus(Object subscriber) {
        // Registration runs on the main thread through runOnMainThread, and an
        // IllegalArgumentException from the bus is logged rather than rethrown; a null subscriber
        // is ignored.
        Runnable runnable = () -> {
            try {
                OttoBus.get().register(subscriber);
            } catch (IllegalArgumentException e) {
                LogUtil.e("HiApplication", "ottoEventRegister", e);
            }
        };
        if (subscriber != null) {
            runOnMainThread(runnable);
        }
    }

    public void unregisterBus(final Object subscriber) {
        // Same main-thread dispatch and error logging as registerBus, with the subscriber added to
        // the log message.
        Runnable runnable = () -> {
            try {
                OttoBus.get().unregister(subscriber);
            } catch (IllegalArgumentException e) {
                LogUtil.e("HiApplication", "ottoEventUnregister " + subscriber, e);
            }
        };
        if (subscriber != null) {
            runOnMainThread(runnable);
        }
    }

    public static class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                // systemLocale must be updated before refreshLocale, because resolveLocale reads
                // it when the language index is 0. Cached translations are cleared afterwards.
                systemLocale = (Locale) Locale.getDefault().clone();
                HiApplication.refreshLocale();
                TranslateLogic.getInstance().clearAll();
            }
        }
    }
}
