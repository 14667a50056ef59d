/*
 * Receives plugin invocation results and acts on the status code. For the not-installed status it
 * prompts on the main thread, checks the network, installs with a download listener attached, and
 * on success re-invokes the requested method. The REPORTER and PLUGIN_BUSINESS_REPORT_ID statuses
 * carry JSON in info that is forwarded as log entries. Every status is then passed to
 * resultCallback and logged. The static dialog is shared by all instances, so only one install
 * prompt shows at a time.
 */
package com.baidu.hi.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.entity.json.ApsPluginEntity;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LocalLogForwarder;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.webapp.utils.PluginResultCallback;
import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.plugin.api.InvokeCallback;

public class ApsPluginCallback implements InvokeCallback {
    private static final String TAG = "ApsPluginCallback";

    /**
     * Status that carries an alarm JSON in info rather than an invocation result.
     */
    private static final int REPORTER = 9999;
    /**
     * Status whose info is JSON with a "key" name and a "content" object for a business report.
     */
    private static final int PLUGIN_BUSINESS_REPORT_ID = 65793;

    /**
     * Static, so it is shared by every callback instance; installAlert refuses to open a second
     * prompt while this one shows.
     */
    static Dialog dialog;
    final Context context;
    final ApsPluginEntity entity;
    /**
     * Set only by the second constructor; notified after a successful install.
     */
    PluginInstalledCallback installedCallback;

    private final PluginResultCallback<Integer> resultCallback;

    public ApsPluginCallback(final Context context, final ApsPluginEntity entity, final PluginResultCallback<Integer> resultCallback) {
        this.context = context;
        this.entity = entity;
        this.resultCallback = resultCallback;
    }

    public ApsPluginCallback(final Context context, final ApsPluginEntity entity, final PluginResultCallback<Integer> resultCallback,
                             final PluginInstalledCallback callback) {
        this.context = context;
        this.entity = entity;
        this.resultCallback = resultCallback;
        this.installedCallback = callback;
    }


    /**
     * AppReporter parses param and fills the app name from local data; report skips it when the
     * agent is unknown.
     */
    private void appReporter(final String param) {
        AppReporter reporter = new AppReporter(param);
        reporter.report();
    }

    /**
     * The title is formatted with the plugin name and a bracketed size, e.g. apkSize "3M" gives
     * "(3M)"; a missing size gives an empty string.
     */
    void installAlert(final Plugin plugin) {
        String title = HiApplication.context.getString(R.string.plugin_alert_title);
        title = String.format(title,
                plugin == null ? "" : plugin.name,
                (plugin == null || TextUtils.isEmpty(plugin.apkSize) ? "" : "(" + plugin.apkSize + ")"));
        // A prompt already on screen wins, and this request is dropped.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (plugin == null) {
            LogUtil.w(TAG, "plugin is null");
            return;
        }

        // The left button cancels and the right button continues to the network check.
        dialog = DialogManager.getInstance().showSecondaryDialog(context.getString(R.string.title_dialog_title),
                title,
                context.getString(R.string.download_button_cancel),
                context.getString(R.string.install_now),
                new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        // Clearing the shared field lets a later prompt show.
                        dialog = null;
                        // The host is finished only when the entity asks for it and the context is
                        // an Activity.
                        if (entity.isCancelFinish() && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        dialog = null;
                        networkDialogForDownload(plugin.name);
                        return true;
                    }
                });
    }

    /**
     * The listener is keyed by package name and is registered before the install starts, so
     * progress is tracked from the beginning.
     */
    void installPlugin(final String pluginName) {
        HiPluginDownloadManager.getInstance(context).addStateChangeListener(entity.getPackageName(), pluginName, false);
        HiPluginAPIManager.getInstance().startInstall(context, entity.getPackageName(), new PluginInstallCallback() {
            public void onResult(String pluginPackageName, int resultCode, String error) {
                LogUtil.D(TAG, "-----installCallback----" + resultCode);

                // The listener is removed first, for every result code including unknown ones.
                HiPluginDownloadManager.getInstance(context).removeStateChangeListener(entity.getPackageName());
                switch (resultCode) {
                    // 安装成功
                    case 1:
                        ToastUtil.showToast(R.string.plugin_update_to_latest);
                        if (!TextUtils.isEmpty(entity.getMethodName())) {
                            // The entity's own callback is used if it has one; otherwise results
                            // of the re-invocation come back to this object.
                            HiPluginAPIManager.getInstance().invokePlugin(context, entity.getPackageName(), entity.getMethodName(), "",
                                    entity.getPluginParam(), null, entity.getCallback() == null
                                            ? ApsPluginCallback.this : entity.getCallback(), null, 0, null);
                        }
                        if (installedCallback != null) {
                            installedCallback.installedSuccess();
                        }
                        // The activity is finished only if it is not already finishing.
                        if (entity.isInstalledFinish() && context instanceof Activity && !((Activity) context).isFinishing()) {
                            ((Activity) context).finish();
                        }
                        break;

                    // 安装失败
                    case 2:
                        ToastUtil.showToast(R.string.plugin_install_failed);
                        break;

                    // 需要重启
                    case 3:
                        ToastUtil.showToast(R.string.plugin_need_restart);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Wi-Fi installs at once, another connection type asks the user first, and no connection shows
     * a long toast.
     */
    void networkDialogForDownload(final String pluginName) {
        if (NetworkUtil2.isConnected()) {
            if (NetworkUtil2.isWifi()) {
                installPlugin(pluginName);
            } else {
                DialogManager.getInstance().showSecondaryDialog(context.getString(R.string.download_dialog_title),
                        context.getString(R.string.download_network_toast_content),
                        context.getString(R.string.download_button_cancel),
                        context.getString(R.string.download_button_continue),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                if (entity.isCancelFinish() && context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                installPlugin(pluginName);
                                return true;
                            }
                        });
            }
        } else {
            // The toast is shown through the application's main-thread runner.
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HiApplication.context, R.string.download_net_fail, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * key only labels the status in the final log line.
     */
    @Override
    public void onResult(final int status, final String info) {
        String key = "unknown";

        switch (status) {
            case 0:
                key = "STATUS_CODE_SUCCESS";
                break;

            case -1:
                key = "STATUS_CODE_NOT_SUPPORT";
                break;

            case -2:
                key = "STATUS_CODE_NOT_INSTALL";
                // This runnable shows dialogs, so it must run on the main thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Plugin plugin = HiPluginAPIManager.getInstance().getPluginInfo(context, entity.getPackageName());
                        if (plugin != null) {
                            // isAlert adds a confirmation before the network check; otherwise the
                            // network check comes straight away.
                            if (entity.isAlert()) {
                                installAlert(plugin);
                            } else {
                                networkDialogForDownload(plugin.name);
                            }
                        } else {
                            // Without plugin info, a placeholder name is passed, and it is only
                            // used for the download listener.
                            networkDialogForDownload(HiApplication.context.getString(R.string.unknown_app));
                        }
                    }
                };
                // The runnable runs inline when already on the main thread; otherwise it is posted
                // there.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    runnable.run();
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(runnable);
                }
                break;

            case -3:
                key = "STATUS_CODE_LOAD_CLASS_ERROR";
                break;

            case -4:
                key = "STATUS_CODE_INTERCEPT";
                break;

            case REPORTER:
                key = "REPORTER";
                appReporter(info);
                break;

            case PLUGIN_BUSINESS_REPORT_ID:
                // A null key makes the final log line print "null" for this status.
                key = null;
                // report data
                JSONObject jsonObject = JSON.parseObject(info);
                String name = jsonObject.getString("key");
                LogUtil.w(TAG, "plugin business report:" + name);
                // Only reports that have a "key" are forwarded; content may be null.
                if (name != null) {
                    BusinessReport businessReport = new BusinessReport(name, jsonObject.getJSONObject("content"));
                    LocalLogForwarder.getInstance().report(businessReport);
                }
                break;

            default:
                break;
        }

        // The caller receives every status, including the two reporting codes.
        if (resultCallback != null) {
            resultCallback.call(status);
        }

        LogUtil.D(TAG, "InvokeCallback.onResult: " + status + " status: " + key + " info: " + info);
    }
}
