/*
 * Process-wide entry point for the app switch. getInstance returns one lazily created manager, and
 * init must run before startAppSwitch. init also picks the preferences file that
 * AppSwitchUtils.prefsName names for the rest of the package. On the first init for a given
 * preferences file, it broadcasts an update check to the host app and stores the browser package
 * as the always-open choice.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;

/**
 * 外部应用调起的Manager，提供初始化和启动功能。
 */
public final class AppSwitchManager {
    /**
     * 单例使用。
     */
    private volatile static AppSwitchManager instance = null;
    /**
     * 标记{@link AppSwitchManager}是否已经初始化。
     */
    private boolean initialized = false;

    /**
     * 私有构造器。
     */
    private AppSwitchManager() {
    }

    /**
     * 获取AppSwitchManager。
     * 
     * @return {@link AppSwitchManager}的实例。
     */
    public static AppSwitchManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // instance, and the lock stops two threads from creating two managers.
        if (null == instance) {
            synchronized (AppSwitchManager.class) {
                if (null == instance) {
                    instance = new AppSwitchManager();
                }
            }
        }
        return instance;
    }

    /**
     * 资源回收。
     */
    public static void quit() {
        // Releases only the download helper. The singleton and its initialized flag remain, so
        // later init calls still return early.
        BdDownloadHelper.quit();
    }

    /**
     * A null context makes this a no-op. commit writes synchronously, so the value is stored when
     * the method returns.
     */
    public void saveAlwaysPackage(Context context, String packageName) {
        if (null == context) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                AppSwitchUtils.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("always_package", packageName);
        editor.commit();
    }

    /**
     * 初始化{@link AppSwitchManager}。
     * 
     * @param context 应用的运行环境。
     * @param isDebug 随检查更新广播发送的quiet参数。
     * @param from 调用来源，为空时使用web。
     */
    public void init(Context context, boolean isDebug, String from) {
        // After the first successful init, calls with a different from value leave prefsName
        // unchanged.
        if (initialized) {
            return;
        }
        BdDownloadHelper.getInstance(context);
        if (TextUtils.isEmpty(from)) {
            from = "web";
        }
        // The field is static, so every later reader of the preferences name sees this choice. A
        // from of "news" gives the same prefix followed by ":news".
        AppSwitchUtils.prefsName = "com.baidu.android.appswitchsdk:" + from;
        SharedPreferences preferences = context.getSharedPreferences(
                AppSwitchUtils.prefsName, Context.MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean("first_init",
                true);
        if (isFirst) {
        	Intent intent = new Intent();
            intent.setAction("com.baidu.android.appswitchsdk.app.input.ACTION_CHECK_UPDATE");
            intent.putExtra("quiet", isDebug);
            intent.putExtra("type", from);
            // setPackage limits delivery to receivers inside the host app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            // Clearing first_init makes later inits with this preferences file skip this block.
            preferences.edit()
                    .putBoolean("first_init", false)
                    .commit();
            // Runs only on the first init for this preference file, storing the browser package as the default always-open choice.
            AppSwitchManager.getInstance().saveAlwaysPackage(context, "com.baidu.browser.apps");
        }
        initialized = true;
    }
    
    public boolean startAppSwitch(Context context, Intent intent) {
        // Returns false instead of throwing when init has not run or either argument is null.
        if (!initialized) {
            BdLog.e("BdAppSwitchManager need init first!");
            return false;
        } else if (null == context || intent == null) {
            return false;
        }
        // Keeps the intent's action, category and data, but forces delivery to AppSwitchActivity
        // in the caller's package, which then lists the matching apps.
        intent.setClassName(context, AppSwitchActivity.class.getName());
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            BdLog.e(e.toString());
            return false;
        }
    }
}
