package com.baidu.searchbox.aps.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.net.base.RequestInfo;
import com.baidu.searchbox.aps.net.base.DeviceInfoHolder;
import com.baidu.searchbox.aps.net.base.IResponseHandler;
import com.baidu.searchbox.aps.net.base.NameValuePair;
import com.baidu.searchbox.aps.net.base.NetExecutor;
import com.baidu.searchbox.aps.net.base.RequestParams;

import java.util.List;

public abstract class ActionBaseTask<T> implements Runnable {
    /** Base application context. */
    protected Context context;

    private ActionType actionType;

    private String url;

    private static String channelId = null;

    private IResponseHandler.ResponseCallback<T> callback;

    /**
     * Reads the channel id from the application meta-data once and caches it; empty if not set.
     */
    protected static String getChannel() {
        synchronized (ActionBaseTask.class) {
            if (channelId == null) {
                ApplicationInfo info = null;
                try {
                    info = PluginManager.getAppContext().getPackageManager()
                        .getApplicationInfo(PluginManager.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
                if (info != null && info.metaData != null) {
                    // Bundle.getInt returns 0 when the key is missing or is not an int.
                    int channel = info.metaData.getInt("aps.plugin.param.channel");
                    if (channel != 0) {
                        channelId = String.valueOf(channel);
                    }
                    if (BaseConfiger.isDebug()) {
                        Log.d("ActionBaseTask", "getChannel: info != null && info.metaData != null && sChannel=" + channelId);
                    }
                }
                if (TextUtils.isEmpty(channelId)) {
                    channelId = "";
                }
            }
        }
        return channelId;
    }

    protected abstract List<NameValuePair<?>> buildParams();

    /**
     * Constructor of {@code ActionBaseTask}.
     *
     * @param context the Android application context
     * @param type the type of this action
     */
    public ActionBaseTask(Context context, ActionType type) {
        // Only the application context is kept, so the task does not hold an Activity.
        this.context = context.getApplicationContext();
        this.actionType = type;
        this.resolveUrl();
    }

    /**
     * Set the callback for this action.
     */
    public void setCallback(IResponseHandler.ResponseCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Creates a data parser that parses the response.
     *
     * @return an instance of {@code DataParser} to parse the response
     */
    protected abstract DataParser<T> createParser();

    /**
     * Resolve the url of this task from its action type.
     */
    private void resolveUrl() {
        this.url = ActionType.getUrl(this.actionType);
    }

    /**
     * Execute this task on a new thread if the network is connected.
     *
     * @return true if the thread is started; otherwise false
     */
    public boolean execute() {
        if (!ConnectManager.isNetworkConnected(context)) {
            if (BaseConfiger.isDebug()) {
                Log.e("ActionBaseTask", "Network is not available");
            }
            return false;
        }
        CommonUtils.newThread(this, "ActionBaseTask_" + actionType).start();
        return true;
    }

    /**
     * Main entry point of execution of this task.
     */
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // An invalid URL or null params ends the task quietly, and the callback is never invoked.
        if (!DeviceInfoHolder.isValidUrl(url)) {
            if (BaseConfiger.isDebug()) {
                Log.e("ActionBaseTask", "Invalid url: " + url);
            }
            return;
        }
        List<NameValuePair<?>> paramList = buildParams();
        TaskResultHandler result = new TaskResultHandler(this, null);
        if (result != null) {
            if (paramList != null) {
                // The new TaskResultHandler is never null, so only the params check can stop the
                // send.
                RequestParams requestParams = new RequestParams(url, (byte) 2);
                RequestInfo info = new RequestInfo(requestParams, callback);
                NetExecutor net = new NetExecutor(context);
                net.send(requestParams, paramList, result, info);
            }
        }
    }
}
