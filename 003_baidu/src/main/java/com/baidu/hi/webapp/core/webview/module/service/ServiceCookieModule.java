/*
 * Lets a web page ask the host to refresh cookies for a URL taken from the call's data payload,
 * replying complete once the URL has been handed to the web support.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

/**
 * 刷新cookie
 */

public class ServiceCookieModule extends HiModule {

    @Override
    public String[] getMultiModule(){
        return new String[]{"service", "cookie"};
    }


    @JSBridgeMethod
    public void refreshCookie(JBMap params){
        final BridgeCallHelper helper = new BridgeCallHelper(params);
        try {
            String data = helper.getDataString();
            if (data != null && data.length() > 0) {
                JSONObject object = JSON.parseObject(data);
                // A payload that parses to null still completes without refreshing, and a missing
                // url key passes null on.
                if (object != null) {
                    String url = object.getString("url");
                    getWebSupport().refreshCookie(url);
                }
                helper.complete();
            } else {
                helper.fail(new Object[]{"no data"});
            }
        }catch (Exception e){
            helper.fail(new Object[]{e.getMessage()});
        }
    }

}
