/*
 * Exposes AR features to web pages under the names "appnative" and "ar", passing each request to
 * the ARManager singleton. run picks an action from a type code, showARMoney needs a key, and
 * showARScan needs nothing. Each call reports back through a BridgeCallHelper built from that
 * call's JBMap.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.ARManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

/**
 * 扫一扫类
 */

public class NativeARMoneyModule extends HiModule {

    private static final String TAG = "NativeARMoneyModule";

    /**
     * 模块的别名。
     * @return 别名：appnative ;  模块名: ar
     */
    @Override
    public String[] getMultiModule() {
        // The first entry is the module alias and the second is the module name.
        return new String[]{"appnative", "ar"};
    }

    /**
     * run(string) - 通过 value 调用不同的 AR 功能。
     * @param jbMap webapp的参数封装MAP
     */
    @JSBridgeMethod
    public void run(JBMap jbMap) {
        if (jbMap == null) {
            return;
        }

        BridgeCallHelper jsCallback = new BridgeCallHelper(jbMap);

        String name;
        String value;
        String data = jbMap.getString("data");
        // If the "data" JSON contains "type", its "type" and "key" are used. For example, data
        // {"type":"0","key":"k1"} shows key k1 whatever the top-level fields hold; without "type"
        // in data, the top-level values are read.
        JSONObject jsonObject = JSON.parseObject(data);
        // 优先从 data 中读取参数，否则从顶层读取
        if (jsonObject != null && jsonObject.containsKey("type")) {
            name = jsonObject.getString("type");
            value = jsonObject.getString("key");
        } else {
            name = jbMap.getString("type");
            value = jbMap.getString("key");
        }

        JSONObject resultJsonObject = new JSONObject();
        // "6" opens the scanner and "0" shows the item for the key; any other type runs no action
        // but still reaches the success result below.
        if ("6".equals(name)) {
            ARManager.getInstance().openScan(getContext());
        } else if ("0".equals(name)) {
            // An empty key for type "0" fails and returns before notifyResult and complete are
            // called.
            if (TextUtils.isEmpty(value)) {
                LogUtil.I(TAG, "showARMoney:: arKey is empty!");
                jsCallback.fail(new Object[]{"key is null"});
                return;
            }
            ARManager.getInstance().showARMoney(getContext(), value);
        }

        // The result always has an empty "url", is delivered through notifyResult, and is then
        // followed by complete.
        resultJsonObject.put("url", "");
        jsCallback.notifyResult(new Object[]{resultJsonObject});
        jsCallback.complete();
    }

    /**
     * showARMoney(string) - 显示 AR 红包，需要传入 arKey 参数。
     * @param jbMap webapp的参数封装MAP
     */
    @JSBridgeMethod
    public void showARMoney(JBMap jbMap) {
        BridgeCallHelper jsCallback = new BridgeCallHelper(jbMap);
        // This method reads the key from "text", while run reads it from "key".
        String arKey = jbMap.getString("text");

        LogUtil.I(TAG, "showARMoney:: arKey->" + arKey);
        // An empty key only logs and returns, so the page gets neither success nor fail.
        if (TextUtils.isEmpty(arKey)) {
            LogUtil.I(TAG, "showARMoney:: arKey is empty!");
            return;
        }

        ARManager.getInstance().showARMoney(getContext(), arKey);
        jsCallback.success(new Object[]{"showARMoney success"});
    }

    /**
     * showARScan() - 无需 arKey 参数，直接打开 AR 扫描。
     * @param jbMap webapp的参数封装MAP
     */
    @JSBridgeMethod
    public void showARScan(JBMap jbMap) {
        BridgeCallHelper jsCallback = new BridgeCallHelper(jbMap);

        // The scanner opens unconditionally, and success is reported as soon as openScan returns.
        ARManager.getInstance().openScan(getContext());
        jsCallback.success(new Object[]{"showARScan success"});
    }


}
