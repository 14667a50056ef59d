/*
 * Lets the page set the navigation bar's background colour through the bridge method named
 * "bgcolor": the data string is parsed into a ColorFastJson, its colour goes to the presenter, and
 * the presenter's boolean result decides whether the page gets success or fail.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.webview.presenters.ColorFastJson;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

/**
 * 导航.
 */
public class NativeNaviModule extends HiModule {

    private static final String TAG = "NativeNaviModule";

    @JSBridgeMethod(methodName = "bgcolor")
    public void setBgColor(JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);
        LogUtil.d(TAG, "WebApp:naviBarBgColor");

        // Stays false for empty data or data that parses to null, so those cases end in fail.
        boolean isSetBgSuccess = false;

        String dataString = bridgeCallHelper.getDataString();
        if (!TextUtils.isEmpty(dataString)) {

            ColorFastJson colorFastJson = JSON.parseObject(dataString, ColorFastJson.class);
            if (colorFastJson != null) {
                isSetBgSuccess = getWebSupport().naviBarBgColor(colorFastJson.getColor());
            }
        }

        if (isSetBgSuccess) {
            bridgeCallHelper.success();
        } else {
            bridgeCallHelper.fail();
        }
    }

    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "navigationbar"};
    }
}
