/*
 * Gates plugin launches through a single check-and-handle step before the plugin is loaded. Most
 * public load methods call checkAndHandleBeforeLoad, which asks checkOpenable whether the package
 * is initialised, installed and intact, and forwards to TargetActivator only when that yields 1.
 * Any other result goes to handleOpenFailed. It then picks between the host's
 * TargetActivatorCallback, a force-update dialog, a disabled-plugin dialog or an install, which
 * starts at once on Wi-Fi and otherwise waits for a confirmation dialog. Per-package state lives
 * in static collections guarded by the class lock: shown dialogs, install toasts, waiting install
 * callbacks and host-fallback install times. One shared proxy callback per package fans each
 * install result out to every caller waiting on it.
 */
package com.baidu.searchbox.aps.center.activator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.baidu.megapp.api.ILoadingViewCreator;
import com.baidu.megapp.api.INewGetClassLoaderCallback;
import com.baidu.megapp.api.INewGetContextCallBack;
import com.baidu.megapp.api.INewTargetLoadedCallBack;
import com.baidu.megapp.api.TargetActivator;
import com.baidu.megapp.PluginRegistry;
import com.baidu.megapp.pm.MAPackageManager;
import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.db.PluginCache;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;
import com.baidu.searchbox.aps.base.ui.PluginActivityDialog;
import com.baidu.searchbox.aps.base.ui.PluginLoadingView;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.base.utils.ResourceUtils;
import com.baidu.searchbox.aps.center.callback.CenterCallbackController;
import com.baidu.searchbox.aps.center.callback.TargetActivatorCallback;
import com.baidu.searchbox.aps.center.init.manager.PluginInitManager;
import com.baidu.searchbox.aps.center.init.manager.PluginSilentInstallManager;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.aps.center.install.dependence.PluginStateManager;
import com.baidu.searchbox.aps.center.invoke.manager.PluginInvokeManager;
import com.baidu.searchbox.aps.center.restart.PluginActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated, so all
 * state is process-wide and keyed by package name.
 */
public final class TargetActivatorProxy {

    private static final String TAG = "TargetActivatorProxy";

    //标识是否出过安装的toast
    private static Set<String> sHasInstallToastSet = new HashSet<String>();
    //记录安装callback, key为packageName
    private static Map<String, PluginInstallCallback> sInstallCallbackMap = new HashMap<String, PluginInstallCallback>();
    //缓存安装回调集合 key为packageName
    private static Map<String, List<PluginInstallCallback>> sInstallCallbackCache = new HashMap<String, List<PluginInstallCallback>>();
    //Dialog提示
    private static Set<String> sHasCancelDialogSet = new HashSet<String>();
    /**
     * Holds packages whose install dialog is on screen. doInstallDialog adds the package after
     * showing the dialog and its dismiss listener removes it, so a second request for the same
     * package returns early instead of stacking a dialog.
     */
    private static Set<String> sHasShowDialogSet = new HashSet<String>();
    /**
     * Holds packages whose restart dialog is pending. doRestart adds the package before showing
     * the dialog and the dialog's dismiss listener removes it, so repeated restart results while
     * the dialog is open are ignored.
     */
    private static Set<String> sHasRestartDialogSet = new HashSet<String>();
    /**
     * Maps a package to the System.currentTimeMillis() at which
     * handleInstallAfterHostExecuteSuccess last went past its throttle check.
     * checkInstallAfterHostExecuteSuccessTime reads it to throttle that path.
     */
    private static Map<String, Long> sHasInstallAfterHostExecuteSuccessTimeMap = new HashMap<String, Long>();
    /**
     * Throttle window in milliseconds: 60 * 60 * 1000 = 3,600,000, one hour.
     */
    private static long INSTALL_AFTER_HOST_EXECUTE_SUCCESS_DURING = 60 * 60 * 1000;

    private TargetActivatorProxy() {
    }

    /**
     * Tells a failure handler whether the host callback was already asked. Only NO_TRY lets a
     * handler, or its dialog's cancel button, hand the request to the host. handleOpenFailed
     * passes NO_TRY only on the force-update path and TRY_WITH_FAILED otherwise; TRY_WITH_SUCCESS
     * comes from the background install after the host succeeded.
     */
    enum HostTryState {
        NO_TRY,//未进行宿主兜底
        TRY_WITH_SUCCESS,//宿主兜底成功
        TRY_WITH_FAILED//宿主兜底失败
    }

    /**
     * Dialog listeners, toasts and install callbacks fire after the triggering call has returned,
     * and they use this application context rather than the caller's Context captured at call
     * time.
     */
    private static Context getAppContext(){
        return PluginManager.getAppContext();
    }

    /**
     * 启动onLoad前检查可用性 并处理
     *
     * @return 0表示可以打开，其他值为处理结果
     */
    public static int checkAndHandleBeforeLoad(Context context, String packageName, int openFlag, Object[] params) {
        // The same -1000000 sentinel is returned throughout the class whenever nothing handled the
        // request.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return -1000000;
        }
        // needRecord is true here, so a successful check also records the open through
        // PluginInvokeManager before the plugin is loaded.
        int checkOpenCode = checkOpenable(context, packageName, true, openFlag, params);
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "checkAndHandleBeforeLoad: checkOpenCode=" + checkOpenCode);
        }
        // Only checkOpenable's 1 means openable, and it is mapped to 0, which every load method
        // treats as "proceed to TargetActivator". A 0 or 2 from the check goes to
        // handleOpenFailed, whose result is passed back to the caller.
        if (checkOpenCode == 1) {
            return 0;
        }
        return handleOpenFailed(context, packageName, checkOpenCode, openFlag, params);
    }

    /**
     * Returns true when the background install may run again. A missing or null entry leaves
     * installTime at -1, which gives true. Example: recorded at T, called at T+30 min gives
     * 1,800,000 ≤ 3,600,000, so false and the step is skipped; at T+61 min the difference exceeds
     * the window, so true.
     */
    private static boolean checkInstallAfterHostExecuteSuccessTime(String packageName) {
        long installTime = -1;
        synchronized (TargetActivatorProxy.class) {
            if (sHasInstallAfterHostExecuteSuccessTimeMap.containsKey(packageName)) {
                Long value = sHasInstallAfterHostExecuteSuccessTimeMap.get(packageName);
                if (value != null) {
                    installTime = value;
                }
            }
        }
        if (installTime >= 0 && (System.currentTimeMillis() - installTime) <= INSTALL_AFTER_HOST_EXECUTE_SUCCESS_DURING) {
            return false;
        }
        return true;
    }

    /**
     * Yields 1 when the plugin can be opened, 2 when its install is marked broken, and 0 in every
     * other case, including an empty packageName. An uninitialised package is initialised first
     * and counts as openable only if it has a local APK; otherwise it falls straight to 0 without
     * the install-state checks.
     */
    public static int checkOpenable (Context context, String packageName, boolean needRecord, int openFlag, Object[] params) {
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "checkOpenable: packageName=" + packageName + ", openImmediately=" + needRecord + ", flag=" + openFlag);
        }
        if (!TextUtils.isEmpty(packageName)) {
            PluginInitManager pluginInitManager = PluginInitManager.getInstance(context);
            if (!pluginInitManager.hasInited(packageName)) {
                if (BaseConfiger.isDebug()) {
                    Log.d(TAG, "checkOpenable: has not inited!");
                }
                // Initialisation runs before the local-APK check; when no local APK exists the
                // method ends in 0 and handleOpenFailed takes over.
                pluginInitManager.doInit(packageName);
                if (pluginInitManager.containsLocalApk(packageName)) {
                    if (BaseConfiger.isDebug()) {
                        Log.d(TAG, "checkOpenable: contains local apk!");
                    }
                    if (needRecord) {
                        PluginInvokeManager.getInstance(context).recordOpen(packageName);
                    }
                    return 1;
                }
            } else {
                PluginStateManager psm = PluginStateManager.getInstance(context);
                int state = psm.getState(packageName, false);
                // The check returns 0 here before any PluginCache lookup, so an install in
                // progress never reaches the broken-install or installed checks.
                if (state == 11 || state == 21) {
                    //正在更新中，拒绝执行
                    if (BaseConfiger.isDebug()) {
                        Log.d(TAG, "checkOpenable: installing, return deny!");
                    }
                    return 0;
                }
                PluginCache pc = PluginCache.getInstance(packageName);
                long v = pc.getInstallVersion(context);
                // A negative install version gives 0, which sends the caller down the
                // host-fallback and install path rather than the force-update path.
                if (v < 0) {
                    if (BaseConfiger.isDebug()) {
                        Log.d(TAG, "checkOpenable: install version < 0");
                    }
                    return 0;
                }
                // Returns 2, the only value handleOpenFailed routes to handleOpenFailedForce.
                if (pc.isInstallBroken(context)) {
                    if (BaseConfiger.isDebug()) {
                        Log.d(TAG, "checkOpenable: install broken");
                    }
                    return 2;
                }
                // Even with the cache entries in place, the plugin is openable only if
                // MAPackageManager reports it installed; otherwise the method falls through to 0.
                if (MAPackageManager.getInstance(context).isPackageInstalled(packageName)) {
                    if (needRecord) {
                        PluginInvokeManager.getInstance(context).recordOpen(packageName);
                    }
                    return 1;
                } else {
                    if (BaseConfiger.isDebug()) {
                        Log.d(TAG, "checkOpenable: megapp not install " + "packageName=" + packageName);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Removes the toast mark so the next install round for this package can show its "installing"
     * toast again. The install proxy calls it after notifying waiting callbacks.
     */
    private static void clearInstallToast(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        synchronized (TargetActivatorProxy.class) {
            if (sHasInstallToastSet.contains(packageName)) {
                sHasInstallToastSet.remove(packageName);
            }
        }
    }

    /**
     * On Wi-Fi the install starts at once with toasts. Otherwise a confirmation dialog is shown
     * and the install starts only from its OK button. If an install dialog for the package is
     * already showing, nothing happens and the callback is not registered.
     */
    public static void doInstall(final Context context, final String packageName, final long traceFrom, PluginInstallCallback callback) {
        final PluginInstallCallback callbackFinal = callback;
        if (CommonUtils.isWifiNetworkConnected(context)) {
            doInstallImmediatly(context, packageName, traceFrom, callbackFinal, true);
            return;
        }
        doInstallDialog(context, packageName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Connectivity is rechecked when OK is clicked. Without a network only an error
                // toast appears and no install starts.
                if (!CommonUtils.isNetworkConnected(getAppContext())) {
                    CommonUtils.showToast(getAppContext().getString(
                            ResourceUtils.getHostStringId("aps_center_plugin_install_net_error")), 1);
                    return;
                }
                doInstallImmediatly(getAppContext(), packageName, traceFrom, callbackFinal, true);
            }
        }, null, null);
    }

    /**
     * Shows the install confirmation at most once per package at a time. The message is the
     * plugin's install tip from PluginCache, or the host's default text when the tip is empty. The
     * optional checkbox listener is wired to the dialog's "no more tip" box.
     */
    public static void doInstallDialog(final Context context, final String packageName,
                                DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
                                CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        synchronized (TargetActivatorProxy.class) {
            if (sHasShowDialogSet.contains(packageName)) {
                return;
            }
        }
        PluginCache pluginCache = PluginCache.getInstance(packageName);
        String installTipContent = pluginCache.getInstallTip(context);
        String alertText = null;
        if (TextUtils.isEmpty(installTipContent)) {
            alertText = context.getString(ResourceUtils.getHostStringId("aps_center_plugin_install_tip_default_content"));
        } else {
            alertText = installTipContent;
        }
        PluginActivityDialog.Builder builder = new PluginActivityDialog.Builder();
        builder.setTitle(ResourceUtils.getHostStringId("aps_center_plugin_install_tip_title")).setMessage(alertText).setPositiveButton(ResourceUtils.getHostStringId("aps_center_plugin_install_tip_confirm"), okListener).setPositiveTextColor(ResourceUtils.getHostColor("aps_base_alert_dialog_btn_pos_install_txt_color")).setNegativeButton(ResourceUtils.getHostStringId("aps_center_plugin_install_tip_cancel"), cancelListener).setNoMoreTipCheckBox(ResourceUtils.getHostStringId("aps_center_plugin_install_tip_no_more"), checkedChangeListener).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                synchronized (TargetActivatorProxy.class) {
                    if (sHasShowDialogSet.contains(packageName)) {
                        sHasShowDialogSet.remove(packageName);
                    }
                }
            }
        });
        // The package is marked only after show returns; the dismiss listener set above clears the
        // mark again.
        builder.show(getAppContext());
        synchronized (TargetActivatorProxy.class) {
            sHasShowDialogSet.add(packageName);
        }
    }

    /**
     * Registers the caller's callback and obtains the package's shared proxy before startInstall,
     * so that callback is already in the waiting list when a result arrives. The "installing"
     * toast is shown only when needToast is set, and at most once per install round.
     */
    private static void doInstallImmediatly(Context context, String packageName, long traceFrom, PluginInstallCallback callback, boolean needToast) {
        PluginInstallCallback proxy = getInstallCallback(packageName, callback, needToast);
        if (needToast) {
            showInstallToast(context, packageName);
        }
        PluginInstallManager.getInstance(context).startInstall(packageName, proxy);
    }

    /**
     * The package is marked under the lock before the dialog is built, so a second call returns at
     * once until the dialog's dismiss listener removes the mark. An empty package name is ignored.
     */
    public static void doRestart(Context context, final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        synchronized (TargetActivatorProxy.class) {
            if (sHasRestartDialogSet.contains(packageName)) {
                return;
            }
            sHasRestartDialogSet.add(packageName);
        }
        doRestartDialog(context, packageName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button restarts the package through PluginActivityManager; the
                // negative button has no listener and only dismisses the dialog.
                PluginActivityManager.restart(packageName);
            }
        }, null);
    }

    /**
     * The dialog title is the plugin name, and the message is the host's need-restart string
     * formatted with that name. A missing name becomes "" so String.format still gets an argument.
     */
    private static void doRestartDialog(Context context, String packageName,
                                        DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        PluginCache pluginCache = PluginCache.getInstance(packageName);
        String name = pluginCache.getName(context);
        if(TextUtils.isEmpty(name)){
            name = "";
        }
        PluginActivityDialog.Builder builder = new PluginActivityDialog.Builder();
        String title = String.format(context.getString(ResourceUtils.getHostStringId("aps_center_plugin_notification_install_need_restart_title")), name);
        builder.setTitle(name).setMessage(title).setPositiveButton(ResourceUtils.getHostStringId("aps_center_plugin_restart"), okListener).setPositiveTextColor(ResourceUtils.getHostColor("aps_base_alert_dialog_btn_pos_txt_color")).setNegativeButton(ResourceUtils.getHostStringId("aps_center_plugin_cancel"), cancelListener).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                synchronized (TargetActivatorProxy.class) {
                    if (sHasRestartDialogSet.contains(packageName)) {
                        sHasRestartDialogSet.remove(packageName);
                    }
                }
            }
        });
        builder.show(getAppContext());
    }

    /**
     * Maps an install result to the host string shown in the result toast. Result 1 uses the "has
     * installed" text for extra 201 and the success text otherwise. Result 2 picks the text for
     * extra 103, 101, 102 or 104, or the generic failure text. Any other result returns null, so
     * no toast is shown; for example result 3 gives null and only the restart dialog follows.
     */
    private static String getFormatTextForInstallCallback(String name, int resultCode, int extraCode) {
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "getFormatTextForInstallCallback: name=" + name + "; resultCode=" + resultCode + "; extraCode=" + extraCode);
        }
        String res = null;
        if(TextUtils.isEmpty(name)) {
            name = "";
        }
        if (resultCode == 1) {
            if (extraCode == 201) {
                res = String.format(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_notification_install_has_installed_title")), name);
            } else {
                res = String.format(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_notification_install_success_title")), name);
            }
        } else if (resultCode == 2) {
            if(extraCode == 103) {
                res = String.format(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_notification_install_disabled_title")), name);
            } else if(extraCode == 101) {
                res = String.format(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_notification_install_net_exception_title")), name);
            } else if(extraCode == 102) {
                res = String.format(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_notification_install_no_data_title")), name);
            } else if(extraCode == 104) {
                res = String.format(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_notification_install_version_error_title")), name);
            } else {
                res = String.format(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_notification_install_failed_title")), name);
            }
        }
        return res;
    }

    /**
     * Under the class lock, appends the caller's callback to the package's waiting list, creating
     * the list on first use. It returns the one proxy stored for the package, creating it on first
     * use. The proxy stays in sInstallCallbackMap, so later installs reuse it together with the
     * needToast value captured when it was created.
     */
    private static PluginInstallCallback getInstallCallback(final String packageName, PluginInstallCallback callback, final boolean needToast) {
        // An empty package name yields null, and that null is what doInstallImmediatly passes to
        // startInstall.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        synchronized (TargetActivatorProxy.class) {
            if (callback != null) {
                List<PluginInstallCallback> callbackList = null;
                if (sInstallCallbackCache.containsKey(packageName)) {
                    callbackList = sInstallCallbackCache.get(packageName);
                } else {
                    callbackList = new ArrayList<PluginInstallCallback>();
                    sInstallCallbackCache.put(packageName, callbackList);
                }
                callbackList.add(callback);
            }
            PluginInstallCallback proxy = null;
            if (sInstallCallbackMap.containsKey(packageName)) {
                proxy = sInstallCallbackMap.get(packageName);
            } else {
                PluginInstallCallback realCallback = new PluginInstallCallback() {
                    @Override
                    public void onResult(String resultPackageName, int result, String extraInfo) {
                        if (BaseConfiger.isDebug()) {
                            Log.d(TAG, "getInstallCallback: resultPackageName=" + resultPackageName
                                    + "; resultCode=" + result + "; extraInfo=" + extraInfo);
                        }
                        // A success (result 1) reported for another package is ignored. Every
                        // other result is handled even when resultPackageName differs, always
                        // under this proxy's packageName.
                        if(result == 1 && !TextUtils.equals(packageName, resultPackageName)) {
                            return;
                        }
                        PluginCache pluginCache = PluginCache.getInstance(packageName);
                        String name = pluginCache.getName(getAppContext());
                        if(TextUtils.isEmpty(name)){
                            name = "";
                        }
                        // If extraInfo cannot be parsed, extra stays -1, which selects the generic
                        // success or failure text.
                        int extra = -1;
                        PluginInstallCallback.ExtraInfo extraInfoObj = PluginInstallCallback.ExtraInfo.parse(extraInfo);
                        if (extraInfoObj != null) {
                            extra = extraInfoObj.statusCode;
                        }
                        String installCallbackStr = getFormatTextForInstallCallback(name, result, extra);
                        if (!TextUtils.isEmpty(installCallbackStr) && needToast) {
                            CommonUtils.showToast(installCallbackStr, Toast.LENGTH_LONG);
                        }
                        // Result 3 opens the restart dialog, and doRestart suppresses it if a
                        // restart dialog for this package is already showing.
                        if (result == 3) {
                            doRestart(getAppContext(), packageName);
                        }
                        // Waiting callbacks are notified before the toast mark is cleared.
                        // notifyCallbackResult removes the list, so each registered callback hears
                        // one result only.
                        notifyCallbackResult(packageName, result, extraInfo);
                        clearInstallToast(getAppContext(), packageName);
                    }
                };
                sInstallCallbackMap.put(packageName, realCallback);
                proxy = realCallback;
            }
            return proxy;
        }
    }

    /**
     * May return null when no activator callback is registered; every caller checks for null
     * before use.
     */
    private static TargetActivatorCallback getTargetActivatorCallback() {
        return CenterCallbackController.getInstance(getAppContext()).getActivatorCallback();
    }

    /**
     * Runs after the host handled a failed open, offering an install in the background. It does
     * nothing without a network or inside the one-hour throttle window. On Wi-Fi it installs
     * without toasts. Otherwise it shows the install dialog with a "no more tip" checkbox, but
     * only if the plugin group has an enabled record and the user has not ticked that box.
     */
    private static void handleInstallAfterHostExecuteSuccess(Context context, String packageName, Object[] params) {
        if (!CommonUtils.isNetworkConnected(getAppContext())) {
            return;
        }
        if (!checkInstallAfterHostExecuteSuccessTime(packageName)) {
            return;
        }
        if (CommonUtils.isWifiNetworkConnected(context)) {
            handleOpenFailedInstallImmediatly(context, packageName, false);
        } else {
            PluginGroup pG = PluginGroupManager.getPluginGroup(getAppContext(), packageName);
            if (isPluginGroupExistRecord(pG) && isPluginGroupEnable(pG)) {
                // Returning here skips the time record, so the preference is consulted on every
                // later call instead of the hourly throttle.
                if (PluginSilentInstallManager.getInstance(context).hasCacheNoMoreTip("install_no_more_tip_for_4g")) {
                    return;
                }
                handleOpenFailedInstallDialog(context, packageName, params, HostTryState.TRY_WITH_SUCCESS, true);
            }
        }
        // The time is recorded after the Wi-Fi install, after the dialog, and also when the group
        // check above fails, which throttles the next hour either way.
        recordInstallAfterHostExecuteSuccessTime(packageName);
    }

    /**
     * Hands a load error straight to the host callback. It returns 11 when the callback reports it
     * handled the error, and -1000000 when there is no callback or it declined.
     */
    public static int handleLoadError(Context context, String packageName, Object[] params) {
        TargetActivatorCallback callback = getTargetActivatorCallback();
        if (callback != null) {
            boolean b = callback.onHandleOpenFailed(packageName, params);
            if (b) {
                return 11;
            }
        }
        return -1000000;
    }

    /**
     * A broken install (code 2) goes to the force-update handler with NO_TRY, so that handler may
     * still ask the host. Any other code asks the host first: on success the result is 10 and a
     * background install may be offered. On failure the out-of-host handlers get TRY_WITH_FAILED
     * and do not ask the host again.
     */
    private static int handleOpenFailed(Context context, String packageName, int code, int openFlag, Object[] params) {
        if (TextUtils.isEmpty(packageName)) {
            return -1000000;
        }
        if (2 == code) {
            return handleOpenFailedForce(context, packageName, openFlag, params, HostTryState.NO_TRY);
        }
        if (handleOpenFailedInHost(context, packageName, params)) {
            handleInstallAfterHostExecuteSuccess(context, packageName, params);
            return 10;
        }
        return handleOpenFailedOutHost(context, packageName, openFlag, params, HostTryState.TRY_WITH_FAILED);
    }

    /**
     * Without bit 0x1000000 in openFlag no dialog is shown: only under NO_TRY is the host asked,
     * giving 10 if it handles the request, and otherwise -1000000. With the bit set, a
     * disabled-plugin dialog with only a cancel button is shown and 22 is returned without waiting
     * for the user.
     */
    private static int handleOpenFailedDisable(Context context, String packageName, int openFlag, final Object[] params, final HostTryState state) {
        if ((openFlag & 0x1000000) == 0) {
            if (state == HostTryState.NO_TRY) {
                boolean b = handleOpenFailedInHost(context, packageName, params);
                if (b) {
                    return 10;//已经处理
                }
            }
            return -1000000;
        }
        PluginActivityDialog.Builder builder = new PluginActivityDialog.Builder();
        builder.setTitle(ResourceUtils.getHostStringId("aps_center_plugin_disable_title")).setMessage(ResourceUtils.getHostStringId("aps_center_plugin_disable_default_content")).setPositiveTextColor(ResourceUtils.getHostColor("aps_base_alert_dialog_btn_pos_txt_color"));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel button falls back to the host only when params is non-null and the
                // host has not been tried. From handleOpenFailedOutHost the state is
                // TRY_WITH_FAILED, so there it just closes the dialog.
                if (params != null && state == HostTryState.NO_TRY) {
                    handleOpenFailedInHost(getAppContext(), packageName, params);
                }
            }
        };
        builder.setNegativeButton(ResourceUtils.getHostStringId("aps_center_plugin_disable_cancel"), listener);
        builder.show(getAppContext());
        return 22;
    }

    /**
     * Bit 0x10000000 in openFlag enables the force-update dialog; without it the method behaves
     * like the other handlers, asking the host only under NO_TRY. With the bit set it returns 23
     * at once. Confirm installs with toasts when a network is present, and cancel falls back to
     * the host under NO_TRY.
     */
    private static int handleOpenFailedForce(Context context, String packageName, int openFlag, final Object[] params, final HostTryState state) {
        if ((openFlag & 0x10000000) == 0) {
            if (state == HostTryState.NO_TRY) {
                boolean b = handleOpenFailedInHost(context, packageName, params);
                if (b) {
                    return 10;//已经处理
                }
            }
            return -1000000;
        }
        // The dialog message is the host's force-update string formatted with the plugin name, or
        // with "" when the cache has no name.
        PluginCache pluginCache = PluginCache.getInstance(packageName);
        PluginActivityDialog.Builder builder = new PluginActivityDialog.Builder();
        String name = pluginCache.getName(context);
        builder.setTitle(ResourceUtils.getHostStringId("aps_center_plugin_force_update_title"));
        String content = context.getString(ResourceUtils.getHostStringId("aps_center_plugin_force_update_content_with_name"));
        if(TextUtils.isEmpty(name)){
            name = "";
        }
        builder.setMessage(String.format(content, name));
        //确认
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!CommonUtils.isNetworkConnected(getAppContext())) {
                    CommonUtils.showToast(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_install_net_error")), 1);
                } else {
                    handleOpenFailedInstallImmediatly(getAppContext(), packageName, true);
                }
            }
        };
        builder.setPositiveButton(ResourceUtils.getHostStringId("aps_center_plugin_force_update_confirm"), listener);
        builder.setPositiveTextColor(ResourceUtils.getHostColor("aps_base_alert_dialog_btn_pos_txt_color"));
        listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (params != null && state == HostTryState.NO_TRY) {
                    handleOpenFailedInHost(getAppContext(), packageName, params);
                }
            }
        };
        builder.setNegativeButton(ResourceUtils.getHostStringId("aps_center_plugin_force_update_cancel"), listener);
        builder.show(getAppContext());
        return 23;
    }

    /**
     * True only when a host callback exists and reports that it handled the request for this
     * package and params.
     */
    private static boolean handleOpenFailedInHost(Context context, String packageName, Object[] params){
        TargetActivatorCallback callback = getTargetActivatorCallback();
        if (callback != null) {
            boolean b = callback.onHandleOpenFailed(packageName, params);
            if (b) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the host handle a failure raised inside the plugin; the callback's answer is ignored
     * and 30 is always returned.
     */
    public static int handleOpenFailedInPlugin(String packageName, Object[] params) {
        TargetActivatorCallback callback = getTargetActivatorCallback();
        if (callback != null) {
            callback.onHandleOpenFailed(packageName, params);
        }
        return 30;
    }

    /**
     * Bit 0x100000 in openFlag allows an install; without it only the host fallback under NO_TRY
     * is tried. With the bit set, no network gives an error toast and -1000000. Wi-Fi starts the
     * install at once (20), and any other network shows the confirmation dialog (21).
     */
    private static int handleOpenFailedInstall(Context context, String packageName, int openFlag, Object[] params, HostTryState state) {
        if ((openFlag & 0x100000) == 0) {
            if (state == HostTryState.NO_TRY) {
                boolean b = handleOpenFailedInHost(context, packageName, params);
                if (b) {
                    return 10;//已经处理
                }
            }
            return -1000000;
        }
        if (!CommonUtils.isNetworkConnected(getAppContext())) {
            CommonUtils.showToast(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_install_net_error")), Toast.LENGTH_LONG);
            return -1000000;
        }
        if (CommonUtils.isWifiNetworkConnected(context)) {
            //wifi 下，直接进行下载
            return handleOpenFailedInstallImmediatly(context, packageName, true);
        } else {
            return handleOpenFailedInstallDialog(context, packageName, params, state, false);
        }
    }

    /**
     * Returns 21 even when doInstallDialog returns early because a dialog for the package is
     * already showing. The checkbox listener is attached only when needShowCheckBox is true, which
     * is the background path after a host success. Its saved preference is what
     * handleInstallAfterHostExecuteSuccess reads.
     */
    private static int handleOpenFailedInstallDialog(final Context context, final String packageName, final Object[] params, final HostTryState state, boolean needShowCheckBox) {
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "handleOpenFailedInstallDialog(Context, String, Object[] HostTryState)");
            Log.d(TAG, "packageName:" + packageName);
        }
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!CommonUtils.isNetworkConnected(getAppContext())) {
                    CommonUtils.showToast(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_install_net_error")), 1);
                } else {
                    handleOpenFailedInstallImmediatly(getAppContext(), packageName, true);
                }
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (BaseConfiger.isDebug()) {
                    Log.d(TAG, "handleOpenFailedInstallDialog onClick(DialogInterface, int)");
                }
                // Cancel hands the request to the host only under NO_TRY with non-null params.
                // TRY_WITH_SUCCESS and TRY_WITH_FAILED both leave it closed without further
                // action.
                if (state == HostTryState.NO_TRY) {
                    if (BaseConfiger.isDebug()) {
                        Log.d(TAG, "HostTryState:NO_TRY");
                    }
                    if (params != null) {
                        handleOpenFailedInHost(getAppContext(), packageName, params);
                    } else {
                        return;
                    }
                } else if (state == HostTryState.TRY_WITH_SUCCESS) {
                    if (BaseConfiger.isDebug()) {
                        Log.d(TAG, "HostTryState:TRY_WITH_SUCCESS");
                    }
                    return;
                }
            }
        };
        CompoundButton.OnCheckedChangeListener checkedChangeListener = null;
        if (needShowCheckBox) {
            checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The same preference key is read by handleInstallAfterHostExecuteSuccess, so
                    // ticking the box stops later background install dialogs on non-Wi-Fi
                    // networks.
                    PluginSilentInstallManager.getInstance(context)
                            .saveCacheNoMoreTip("install_no_more_tip_for_4g", isChecked);
                }
            };
        }
        doInstallDialog(context, packageName, okListener, cancelListener, checkedChangeListener);
        return 21;
    }

    /**
     * Starts an install with no caller callback and traceFrom -1. It returns 20 once the install
     * is requested, not when it finishes; the result reaches the user only through the proxy's
     * toasts.
     */
    public static int handleOpenFailedInstallImmediatly(Context context, String packageName, boolean needToast) {
        doInstallImmediatly(context, packageName, -1, null, needToast);
        return 20;
    }

    /**
     * A plugin with no group record, or with at least one enabled record, goes to the install
     * handler. Only a group whose records are all disabled gets the disabled-plugin handler.
     */
    private static int handleOpenFailedOutHost(Context context, String packageName, int openFlag, Object[] params, HostTryState state) {
        PluginGroup pG = PluginGroupManager.getPluginGroup(context, packageName);
        if (!isPluginGroupExistRecord(pG)) {
            return handleOpenFailedInstall(context, packageName, openFlag, params, state);
        } else {
            if (isPluginGroupEnable(pG)) {
                return handleOpenFailedInstall(context, packageName, openFlag, params, state);
            } else {
                return handleOpenFailedDisable(context, packageName, openFlag, params, state);
            }
        }
    }
    
    /**
     * True when any of the install, download or update entries is present and enabled; one enabled
     * entry is enough.
     */
    private static boolean isPluginGroupEnable(PluginGroup pG) {
        if ((pG.installPlugin != null && pG.installPlugin.enable)
                || (pG.downloadPlugin != null && pG.downloadPlugin.enable)
                || (pG.updatePlugin != null && pG.updatePlugin.enable)) {
            return true;
        }
        return false;
    }

    /**
     * True when at least one of the three entries exists; all three null means the group has no
     * record of the plugin.
     */
    private static boolean isPluginGroupExistRecord(PluginGroup pG) {
        if (pG.installPlugin == null && pG.downloadPlugin == null && pG.updatePlugin == null) {
            return false;
        }
        return true;
    }

    /**
     * Same as the overload below with autoRecord true, so the check, the open record and failure
     * handling all run.
     */
    public static int loadAndGetApplicationContext(Context receiver, String packageName, INewGetContextCallBack getContextCallBack,
                                            int openFlag, Object[] params) {
        return loadAndGetApplicationContext(receiver, packageName, getContextCallBack, openFlag, params, true);
    }

    /**
     * With autoRecord false the availability check, the open record and all failure dialogs are
     * skipped, and the load is requested directly. A return of 0 only means the load was
     * requested; the context arrives through getContextCallBack.
     */
    public static int loadAndGetApplicationContext(Context receiver, String packageName, INewGetContextCallBack getContextCallBack,
                                            int openFlag, Object[] params, boolean autoRecord) {
        if (autoRecord) {
            int res = checkAndHandleBeforeLoad(receiver, packageName, openFlag, params);
            if(res != 0) {
                return res;
            }
        }
        TargetActivator.loadAndApplicationContext(receiver, packageName, getContextCallBack);
        return 0;
    }

    public static int loadAndGetClassLoader(final Context receiver, final String packageName, INewGetClassLoaderCallback callback
            , int openFlag, Object[] params) {
        return loadAndGetClassLoader(receiver, packageName, callback, openFlag, params, true);
    }

    /**
     * With autoRecord false the check and failure handling are skipped. A return of 0 means only
     * that the request was made, and the class loader is delivered through the callback.
     */
    public static int loadAndGetClassLoader(final Context receiver, final String packageName, INewGetClassLoaderCallback callback
            , int openFlag, Object[] params, boolean autoRecord) {
        if (autoRecord) {
            int res = checkAndHandleBeforeLoad(receiver, packageName, openFlag, params);
            if (res != 0) {
                return res;
            }
        }
        TargetActivator.loadAndGetClassLoader(receiver, packageName, callback);
        return 0;
    }

    /**
     * Loads the plugin's class loader, then creates className with the constructor matching
     * cons_type and the arguments in cons_param. An empty className returns -1000000 without any
     * check. Otherwise the return value is that of the check-and-load call.
     */
    public static int loadAndGetClassLoader(final Context receiver, final String packageName, final String className
            , final InstanceCallback callback, final Class<?>[] cons_type, final Object[] cons_param, int openFlag, Object[] params) {
        if (TextUtils.isEmpty(className)) {
            return -1000000;
        }

        return loadAndGetClassLoader(receiver, packageName, new INewGetClassLoaderCallback() {
            @Override
            public void onGetClassLoaderCallback(int resultCode, ClassLoader classLoader) {
                Object instance = null;
                // Only result code 0 creates an instance. For other codes, and for any reflection
                // or constructor exception (printed only in debug builds), the InstanceCallback is
                // never called.
                if (resultCode == 0) {
                    try {
                        instance = classLoader.loadClass(className).getConstructor(cons_type).newInstance(cons_param);
                        if (callback == null) {
                            return;
                        }
                        callback.onInstanceCreated(instance, cons_type, cons_param);
                    } catch (Exception e) {
                        if (BaseConfiger.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, openFlag, params);
    }

    /**
     * Always runs the check and handling before loading. There is no autoRecord switch, so every
     * call records an open on success.
     */
    public static int loadTarget(Context receiver, String packageName, INewTargetLoadedCallBack targetLoadedCallBack, int openFlag, Object[] params) {
        int res = checkAndHandleBeforeLoad(receiver, packageName, openFlag, params);
        if (res != 0) {
            return res;
        }
        TargetActivator.loadTarget(receiver, packageName, targetLoadedCallBack);
        return 0;
    }

    public static int loadTargetAndRun(Context receiver, Intent intent, int openFlag, Object[] params) {
        return loadTargetAndRun(receiver, intent, false, openFlag, params);
    }

    /**
     * An intent without a component returns -1000000 without running any check. simpleMode selects
     * TargetActivator's boolean variant; otherwise a PluginLoadingView is supplied as the loading
     * view.
     */
    public static int loadTargetAndRun(Context receiver, Intent intent, boolean simpleMode, int openFlag, Object[] params) {
        int res = -1000000;
        if(intent != null && intent.getComponent() != null) {
            String packageName = intent.getComponent().getPackageName();
            res = checkAndHandleBeforeLoad(receiver, packageName, openFlag, params);
            if(res != 0) {
                return res;
            }
            if(simpleMode) {
                TargetActivator.loadTargetAndRun(receiver, intent, true);
            } else {
                TargetActivator.loadTargetAndRun(receiver, intent, new ILoadingViewCreator() {
                    @Override
                    public View createLoadingView(Context context) {
                        return new PluginLoadingView(context);
                    }
                });
            }
            return 0;
        }
        return res;
    }
    
    public static int loadTargetAndRun(Context receiver, String packageName, int openFlag, Object[] params) {
        return loadTargetAndRun(receiver, packageName, openFlag, params, false);
    }

    /**
     * boolForceParam is passed through to TargetActivator unchanged, and PluginLoadingView is
     * supplied as the loading view.
     */
    public static int loadTargetAndRun(Context receiver, String packageName, int openFlag, Object[] params, boolean boolForceParam) {
        int res = checkAndHandleBeforeLoad(receiver, packageName, openFlag, params);
        if(res != 0) {
            return res;
        }
        TargetActivator.loadTargetAndRun(receiver, packageName, boolForceParam, new ILoadingViewCreator() {
            @Override
            public View createLoadingView(Context context) {
                return new PluginLoadingView(context);
            }
        });
        return 0;
    }

    /**
     * 强制拉起插件 无检查 无记录
     * @return 加载成功返回true 加载失败返回false
     */
    public static boolean loadTargetNoCheck(Context receiver, String packageName) {
        // Returns false without loading when PluginRegistry reports the target not installed;
        // otherwise it returns PluginRegistry.loadTarget's result.
        if(PluginRegistry.isTargetInstalled(receiver, packageName)) {
            return PluginRegistry.loadTarget(receiver, packageName);
        }
        return false;
    }

    /**
     * Takes the package's waiting list out of the cache under the lock, then calls the callbacks
     * outside it. A callback that starts a new install therefore registers a fresh list instead of
     * joining the one being walked. Null entries are skipped.
     */
    private static void notifyCallbackResult(String packageName, int resultCode, String extraInfo) {
        if (!TextUtils.isEmpty(packageName)) {
            List<PluginInstallCallback> callbackList = null;
            synchronized (TargetActivatorProxy.class) {
                if (sInstallCallbackCache.containsKey(packageName)) {
                    callbackList = sInstallCallbackCache.remove(packageName);
                }
            }
            if(callbackList != null){
                for (PluginInstallCallback callback : callbackList) {
                    if(callback != null){
                        callback.onResult(packageName, resultCode, extraInfo);
                    }
                }
            }
        }
    }

    /**
     * Stores the current time for the package, overwriting any earlier entry, which restarts the
     * one-hour throttle window.
     */
    private static void recordInstallAfterHostExecuteSuccessTime(String packageName) {
        synchronized (TargetActivatorProxy.class) {
            sHasInstallAfterHostExecuteSuccessTimeMap.put(packageName, System.currentTimeMillis());
        }
    }

    /**
     * Shows the "installing" toast with the plugin name at most once per package until the install
     * proxy clears the mark. The mark is set under the lock before the toast, so concurrent
     * installs show one toast.
     */
    private static void showInstallToast(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        synchronized (TargetActivatorProxy.class) {
            if (sHasInstallToastSet.contains(packageName)) {
                return;
            }
            sHasInstallToastSet.add(packageName);
        }
        PluginCache pluginCache = PluginCache.getInstance(packageName);
        String name = pluginCache.getName(getAppContext());

        if(TextUtils.isEmpty(name)){
            name = "";
        }
        String toastMsg = String.format(getAppContext().getString(ResourceUtils.getHostStringId("aps_center_plugin_install_toast")), name);

        CommonUtils.showToast(toastMsg, Toast.LENGTH_LONG);
    }

    /**
     * <p>
     * 给目标类实例赋值。
     * </p>
     *
     */
    public static interface InstanceCallback {
        /**
         * Called only after the plugin's class loader arrived with result code 0 and construction
         * succeeded. It receives the new instance together with the same constructor types and
         * arguments that were used.
         */
        public void onInstanceCreated(Object instance, Class<?>[] cons_type, Object[] cons_param);
    }
}
