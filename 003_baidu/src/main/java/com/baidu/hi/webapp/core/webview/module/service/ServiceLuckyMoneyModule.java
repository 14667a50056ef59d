/*
 * Bridge module "service"/"luckymoney" with a single call that opens the lucky money record page
 * through the web support object.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiModule;

/**
 * 红包相关的JS桥接
 */

public class ServiceLuckyMoneyModule extends HiModule {

    private static final String TAG = "ServiceLuckyMoneyModule";

    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "luckymoney"};
    }

    /**
     * 跳转到红包记录页
     */
    @JSBridgeMethod(methodName = "myrecord")
    public void myRecord() {
        // methodName lets the page call this as "myrecord". It takes no JBMap, so no success or
        // failure is sent back.
        LogUtil.d(TAG, "WebApp::luckyMoneyMyRecord");
        getWebSupport().luckyMoneyMyRecord();
    }
}
