/*
 * Logs the pay result object at info level under the ServiceWalletModule tag, then replies to the
 * page through the HiMap with that same JSON object.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceWalletPayCallback implements JsFunction<JSONObject> {
    private final HiMap hiMap;

    ServiceWalletPayCallback(ServiceWalletModule module, HiMap hiMap) {
        this.hiMap = hiMap;
    }

    @Override
    public void call(JSONObject params) {
        LogUtil.I("ServiceWalletModule", "pay: listener ->" + params);
        hiMap.reply(params);
    }
}
