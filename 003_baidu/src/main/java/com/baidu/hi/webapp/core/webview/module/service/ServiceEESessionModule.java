/*
 * Lets a web page request the EE session id: get registers its helper under a fixed listener name,
 * passes the parsed data to the web support and completes at once.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

import org.json.JSONObject;

public class ServiceEESessionModule extends HiModule {

    /**
     * Because the name is fixed, every get call registers under the same key.
     */
    static public final String LISTENER_EE_SESSION_GET  = "LISTENER_EE_SESSION_GET";

    private static final String TAG = "ServiceEESessionModule";

    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "ee.session"};
    }

    @JSBridgeMethod
    public void get(JBMap params) {
        final BridgeCallHelper helper = new BridgeCallHelper(params);
        try {
            // Registration comes before parsing, so it stays in place even when the data string is
            // not a JSON object and the call fails.
            registerJsFunction(LISTENER_EE_SESSION_GET, helper);
            getWebSupport().getSessionId(new JSONObject(helper.getDataString()));
            helper.complete();
        }catch (Exception e) {
            LogUtil.E(TAG, "---ee.session.get  无法转成jsonObject--" + e.getMessage());
            helper.fail(new Object[]{"ee session get exceptionexception: " + e.getMessage()});
        }
    }


}
