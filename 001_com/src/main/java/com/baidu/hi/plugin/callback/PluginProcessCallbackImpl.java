/*
 * Implements the plugin framework's ProcessCallback for the host app, but no hook does any work.
 * Each hook writes its own name to the debug log under TAG, then returns null, false or nothing.
 * The log lines therefore trace which hooks the framework calls and in what order, without
 * recording any argument values. The serialization checks all answer false, and the serialize,
 * deserialize and restart-intent hooks all return null.
 */
package com.baidu.hi.plugin.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;

import com.baidu.hi.utils.LogUtil;
import com.baidu.searchbox.aps.base.callback.ProcessCallback;

public class PluginProcessCallbackImpl extends ProcessCallback {
    /**
     * Every log line here uses this one tag, so filtering the log on it lists the hook calls in
     * the order they arrive.
     */
    private static final String TAG = "PluginProcessCallbackImpl";

    @Override
    protected Object deserializeIBinderInHost(IInterface iBinder) {
        LogUtil.APSD(TAG, "--- deserializeIBinderInHost ---");
        // Returns null without reading iBinder; the other deserialize and serialize hooks below do
        // the same with their arguments.
        return null;
    }

    @Override
    protected Object deserializeNotIBinderInHost(Object object) {
        LogUtil.APSD(TAG, "--- deserializeNotIBinderInHost ---");
        return null;
    }

    @Override
    protected Intent getRestartAppIntentInHost(String pkg) {
        LogUtil.APSD(TAG, "--- getRestartAppIntentInHost ---");
        // Returns null for any pkg, so no restart intent is built here.
        return null;
    }

    @Override
    public boolean isIBinderDeserializableInHost(IInterface iBinder) {
        LogUtil.APSD(TAG, "--- isIBinderDeserializableInHost ---");
        // Answers false whatever the argument; the two checks that follow do the same.
        return false;
    }

    @Override
    public boolean isNotIBinderDeserializableInHost(Object object) {
        LogUtil.APSD(TAG, "--- isNotIBinderDeserializableInHost ---");
        return false;
    }

    @Override
    public boolean isSerializableInHost(Object object) {
        LogUtil.APSD(TAG, "--- isSerializableInHost ---");
        return false;
    }

    @Override
    public void onHandleCompatibleInHost(
            int objectIndex, String methodName, Class<?>[] types, Object[] values, String invokeIndex) {
        // None of the call details (objectIndex, methodName, types, values, invokeIndex) are
        // logged or used.
        LogUtil.APSD(TAG, "--- onHandleCompatibleInHost ---");
    }

    /**
     * The seven activity lifecycle hooks from here down only log; activity, bundle and isPlugin
     * are never read, so plugin and host activities get the same handling.
     */
    @Override
    public void onPluginActivityCreated(Activity activity, Bundle savedInstanceState, boolean isPlugin) {
        LogUtil.APSD(TAG, "--- onPluginActivityCreated ---");
    }

    @Override
    public void onPluginActivityDestroyed(Activity activity, boolean isPlugin) {
        LogUtil.APSD(TAG, "--- onPluginActivityDestroyed ---");
    }

    @Override
    public void onPluginActivityPaused(Activity activity, boolean isPlugin) {
        LogUtil.APSD(TAG, "--- onPluginActivityPaused ---");
    }

    @Override
    public void onPluginActivityResumed(Activity activity, boolean isPlugin) {
        LogUtil.APSD(TAG, "--- onPluginActivityResumed ---");
    }

    @Override
    public void onPluginActivitySaveInstanceState(Activity activity, Bundle bundle, boolean isPlugin) {
        LogUtil.APSD(TAG, "--- onPluginActivitySaveInstanceState ---");
    }

    @Override
    public void onPluginActivityStarted(Activity activity, boolean isPlugin) {
        LogUtil.APSD(TAG, "--- onPluginActivityStarted ---");
    }

    @Override
    public void onPluginActivityStopped(Activity activity, boolean isPlugin) {
        LogUtil.APSD(TAG, "--- onPluginActivityStopped ---");
    }

    @Override
    public void onRestartAppBefore(String pkg) {
        LogUtil.APSD(TAG, "--- onRestartAppBefore ---");
    }

    @Override
    public void onStartHandleExceptionInOtherProcess() {
        LogUtil.APSD(TAG, "--- onStartHandleExceptionInOtherProcess ---");
    }

    @Override
    protected Object serializeObjectInHost(Object obj) {
        LogUtil.APSD(TAG, "--- serializeObjectInHost ---");
        return null;
    }
}
