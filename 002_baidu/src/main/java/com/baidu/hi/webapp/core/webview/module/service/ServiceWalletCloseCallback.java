/*
 * Ignores the JSON object it receives and sends an empty reply through the HiMap, so the page gets
 * an answer with no content.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceWalletCloseCallback implements JsFunction<JSONObject> {
    private final HiMap hiMap;

    ServiceWalletCloseCallback(ServiceWalletModule module, HiMap hiMap) {
        this.hiMap = hiMap;
    }

    @Override
    public void call(JSONObject jsonObject) {
        hiMap.replyEmpty();
    }
}
