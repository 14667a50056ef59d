/*
 * JS bridge module with two calls: config copies two fields of a JSON string into the shared
 * HttpFileDownloadLogic singleton, and version returns a fixed integer.
 */
package com.baidu.hi.webapp.core.webview.module;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.HttpFileDownloadLogic;
import com.baidu.hi.webapp.utils.HiStaticModule;

/**
 * 不属于特定组织或属主的默认模块
 */
public class DefaultModule extends HiStaticModule {
    /**
     * 配置接口
     */
    @JSBridgeMethod
    public void config(String data) {
        JSONObject jsonObject = JSONObject.parseObject(data);
        // A null parse result leaves the download settings untouched; a key that is missing passes
        // null to its setter.
        if (jsonObject != null) {
            HttpFileDownloadLogic.getInstance().setAppId(jsonObject.getString("appAgentId"));
            HttpFileDownloadLogic.getInstance().setUserId(jsonObject.getString("corporateId"));
        }
    }

    @JSBridgeMethod
    public int version() {
        return 22;
    }
}
