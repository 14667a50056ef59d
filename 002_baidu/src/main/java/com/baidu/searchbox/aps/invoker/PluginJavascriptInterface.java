/*
 * Bridges JSON option strings from a host, such as a JavaScript bridge, to plugin version lookup,
 * plugin install and plugin invocation. Each public entry point parses its options and checks the
 * package name, then calls PluginInstallManager, TargetActivatorProxy or PluginInvoker. Results go
 * back through onResultInHost under the caller's callback id, and progress events go through
 * onProgressInHost. Subclasses supply how results reach the host and the extra invoke arguments.
 * JSON errors are printed only in debug mode and otherwise leave fields unset, so the later empty
 * checks decide what happens.
 */
package com.baidu.searchbox.aps.invoker;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.center.activator.TargetActivatorProxy;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager;
import com.baidu.searchbox.plugin.api.InvokeCallback;
import com.baidu.searchbox.plugin.api.InvokeListener;
import com.baidu.searchbox.plugin.api.PluginInvoker;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PluginJavascriptInterface {

    private static final String TAG = "PluginJavascriptInterface";

    /**
     * Mutable holder filled from the main options JSON in invokePlugin; a subclass may adjust it
     * in parseInvokePluginOptionsInHost before the call is made.
     */
    public static class InvokeParams {
        public String packageName;
        public String methodName;
        public String params;
        public String from;
        public int flag;
    }

    /**
     * Returns null for an empty id, so the plugin gets no callback; otherwise each result is
     * wrapped by createInvokePluginResult and sent to the host under the same id.
     */
    private InvokeCallback createInvokeCallback(final String callbackId) {
        if (TextUtils.isEmpty(callbackId)) {
            return null;
        }
        return new InvokeCallback() {
            @Override
            public void onResult(final int code, final String msg) {
                onResultInHost(callbackId, createInvokePluginResult(code, msg));
            }

        };
    }

    /**
     * Parses a JSON array of event names: ["a","","a","b"] gives two listeners, a and b, because
     * empty names are dropped and the HashSet removes duplicates. Listener order follows set
     * iteration, not input order. Returns null for empty input or malformed JSON.
     */
    private InvokeListener[] createInvokeListenerArray(String listeners) {
        if (TextUtils.isEmpty(listeners)) {
            return null;
        }
        JSONArray events;
        InvokeListener[] listenerArray;
        try {
            events = new JSONArray(listeners);
            Set<String> listenerSet = new HashSet<String>();
            for (int i = 0; i < events.length(); i++) {
                String event = events.getString(i);
                if (!TextUtils.isEmpty(event)) {
                    listenerSet.add(event);
                }
            }
            listenerArray = new InvokeListener[listenerSet.size()];

            int index = 0;
            for (final String event : listenerSet) {
                // Each listener forwards progress to the host, tagged with its own event name, and
                // returns null to the plugin.
                listenerArray[index++] = new InvokeListener() {
                    @Override
                    public String onExecute(String params) {
                        onProgressInHost(event, params);
                        return null;
                    }
                };
            }
            return listenerArray;
        } catch (JSONException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a result such as {"status_code":0,"data":"ok"}; data is left out when msg is null, as
     * with the -1 reply for a missing package or method name.
     */
    private String createInvokePluginResult(int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status_code", code);
            if (msg != null) {
                jsonObject.put("data", msg);
            }
        } catch (JSONException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Expects options such as {"package_name":"..."}. It replies "-1" when the name is missing or
     * the JSON is invalid; otherwise it replies with the installed version as a decimal string.
     * Empty options or an empty callback id produce no reply.
     */
    public void getInstalledPluginVersion(String options, String callback) {
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "getInstalledPluginVersion: options=" + options);
            Log.d(TAG, "getInstalledPluginVersion: callback=" + callback);
        }
        if (TextUtils.isEmpty(options)) {
            return;
        }
        String packageName = null;
        try {
            // getString throws when the key is absent, and the catch then leaves packageName null
            // for the check below.
            packageName = new JSONObject(options).getString("package_name");
        } catch (JSONException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(packageName)) {
            if (!TextUtils.isEmpty(callback)) {
                // This reply is a bare number, not the status_code JSON that invokePlugin uses.
                onResultInHost(callback, "-1");
            }
            return;
        }
        final long version = PluginInstallManager
                .getInstance(PluginManager.getAppContext()).getInstalledVersion(
                        packageName);
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "getInstalledPluginVersion: version=" + version);
        }
        if (!TextUtils.isEmpty(callback)) {
            onResultInHost(callback, String.valueOf(version));
        }
    }

    public void installPlugin(String options) {
        installPlugin(options, null);
    }

    /**
     * version defaults to -1 when absent. Options without a usable package name reply "0" to the
     * callback instead of starting an install.
     */
    public void installPlugin(String options, String callback) {
        if (TextUtils.isEmpty(options)) {
            return;
        }
        String packageName = null;
        long version = -1;
        try {
            JSONObject jsonObject = new JSONObject(options);
            packageName = jsonObject.getString("package_name");
            version = jsonObject.optLong("version", -1);
        } catch (JSONException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(packageName)) {
            installPlugin(packageName, version, callback);
        } else if (!TextUtils.isEmpty(callback)) {
            onResultInHost(callback, "0");
        }
    }

    /**
     * With no callback id, the install runs without a PluginInstallCallback; otherwise the numeric
     * install result is sent back as a string.
     */
    private void installPlugin(String packageName, long version, final String callback) {
        TargetActivatorProxy.doInstall(PluginManager.getAppContext(), packageName, version,
                TextUtils.isEmpty(callback) ? null : new PluginInstallCallback() {
                    @Override
                    public void onResult(String resultPackageName, int result, String extraInfo) {
                        onResultInHost(callback, String.valueOf(result));
                    }
                });
    }

    public void invokePlugin(String mainOptions) {
        invokePlugin(mainOptions, null);
    }

    /**
     * extraOptions may hold "callback" and "listeners" ids. If parsing fails there, both stay null
     * but the invocation still goes ahead.
     */
    public void invokePlugin(String mainOptions, String extraOptions) {
        if (TextUtils.isEmpty(mainOptions)) {
            return;
        }

        InvokeCallback callback = null;
        InvokeListener[] listeners = null;
        if (!TextUtils.isEmpty(extraOptions)) {
            try {
                JSONObject json = new JSONObject(extraOptions);
                String callbackId = json.optString("callback");
                String listenerId = json.optString("listeners");
                callback = createInvokeCallback(callbackId);
                listeners = createInvokeListenerArray(listenerId);
            } catch (JSONException e) {
                if (BaseConfiger.isDebug()) {
                    e.printStackTrace();
                }
            }

        }
        InvokeParams params = new InvokeParams();
        try {
            JSONObject json = new JSONObject(mainOptions);
            params.packageName = json.getString("package_name");
            params.methodName = json.getString("method_name");
            // optString returns an empty string for absent keys, so params and from are never null
            // here.
            params.params = json.optString("params");
            params.from = json.optString("from");
            params.flag = json.optInt("flag", 0);
        } catch (JSONException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        // Catches both absent keys and a JSON error, since the fields then stay null. The failure
        // is reported as status_code -1 with no data.
        if (TextUtils.isEmpty(params.packageName) || TextUtils.isEmpty(params.methodName)) {
            if (callback != null) {
                callback.onResult(-1, null);
            }
            return;
        }
        // The abstract hook supplies extra arguments passed through to the plugin. The second hook
        // runs after it and may rewrite params before they are read for the call.
        Object[] extra = parseInvokePluginOptionsInHost(mainOptions);
        parseInvokePluginOptionsInHost(mainOptions, params);
        PluginInvoker.invokePlugin(PluginManager.getAppContext(), params.packageName, params.methodName, params.from, params.params, null, callback,
                listeners, params.flag, extra);
    }

    /**
     * Does nothing by default, so params stays as parsed unless a subclass overrides this.
     */
    protected void parseInvokePluginOptionsInHost(String mainOptions, InvokeParams params) {
    }

    protected abstract Object[] parseInvokePluginOptionsInHost(String mainOptions);

    /**
     * Receives each progress event from a listener built in createInvokeListenerArray.
     */
    protected abstract void onProgressInHost(String eventId, String params);

    /**
     * Receives every reply from this class: a bare number for version and install, or status JSON
     * for invoke.
     */
    protected abstract void onResultInHost(String callbackId, String result);
}
