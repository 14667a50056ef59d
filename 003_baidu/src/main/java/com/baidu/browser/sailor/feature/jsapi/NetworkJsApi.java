/*
 * Reports network state to pages in two forms: an integer connection type for getNetworkMode, and
 * a JSON object with connection and operator types for getNetwork. Every recognised call replies
 * through runJsCallback, even when something fails.
 */
package com.baidu.browser.sailor.feature.jsapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.featurecenter.JsFeature;
import com.baidu.browser.sailor.util.NetworkUtils;
import com.baidu.browser.sailor.util.RegexUtil;

import org.json.JSONObject;

public class NetworkJsApi extends JsFeature {

    /**
     * This is looked up when the instance is built, so the platform's application context must
     * already exist when this feature is created.
     */
    private ConnectivityManager connectivityManager = (ConnectivityManager) BdSailorPlatform
            .getInstance().getAppContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    @Override
    public void dispatch(String method, String aParams, String aCallback) {
        if ("getNetworkMode".equals(method)) {
            // -1 means there is no active network, or the active one reports itself unavailable.
            // Otherwise the value is a ConnectivityManager type constant such as TYPE_WIFI.
            int netType = -1;
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                netType = info.getType();
            }

            String script = RegexUtil.buildIntCallback(aCallback, netType);
            BdLog.d("jsapi", "script=" + script);
            runJsCallback(script);
        } else if ("getNetwork".equals(method)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("connection_type", NetworkUtils.getConnectionType());
                obj.put("operator_type", NetworkUtils.getOperatorType());

                String script = RegexUtil.buildJsonCallback(aCallback, obj.toString());
                runJsCallback(script);
            } catch (Exception e) {
                // Any exception still produces a callback, built with a null payload.
                String script = RegexUtil.buildJsonCallback(aCallback, null);
                runJsCallback(script);
            }
        }

    }

}
