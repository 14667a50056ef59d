/*
 * Bridges the service.db module's init, exec and multipleExec calls to the matching web support
 * database functions. Each call registers its helper under a key made from the params object's
 * hash code, then hands that same key, with the raw data string, to the web support call. The
 * immediate reply reflects only the integer status that call returns.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

public class ServiceDatabaseModule extends HiModule {

    private static final String TAG = ServiceDatabaseModule.class.getSimpleName();

    @Override
    public String[] getMultiModule() {
        String modules[]={"service", "db"};
        return modules;
    }

    //初始化数据库
    @JSBridgeMethod
    public void init(JBMap params){
        LogUtil.d(TAG, "init");
        final BridgeCallHelper helper = new BridgeCallHelper(params);
        // The key is the decimal string of params.hashCode(); it is registered before initWebDb
        // runs and is passed to it unchanged.
        registerJsFunction(String.valueOf(params.hashCode()), helper);

        int result = getWebSupport().initWebDb(helper.getDataString(),String.valueOf(params.hashCode()));
        // Only a result of 0 counts as success; every other value is reported as params error.
        // Both replies are a JSON object with a message field.
        if(result == 0){
            JSONObject object = new JSONObject();
            object.put("message","success");
            helper.success( new Object[]{object.toString()});
            LogUtil.d(TAG, "init:onsucess");
        } else {
            JSONObject object = new JSONObject();
            object.put("message","params error");
            helper.fail(new Object[]{object.toString()});
            LogUtil.d(TAG, "init:onfail");
        }
    }

    @JSBridgeMethod
    public void exec(JBMap params){
        final BridgeCallHelper helper = new BridgeCallHelper(params);
        LogUtil.d(TAG, "exec");
        registerJsFunction(String.valueOf(params.hashCode()), helper);

        // Same pattern as init: register under the hash key, then hand the data string and the
        // same key to execSql.
        int result = getWebSupport().execSql(helper.getDataString(),String.valueOf(params.hashCode()));
        if(result == 0){
            JSONObject object = new JSONObject();
            object.put("message","success");
            helper.success(new Object[]{object.toString()});
            LogUtil.d(TAG, "exec:onsucess");
        } else {
            JSONObject object = new JSONObject();
            object.put("message","params error");
            helper.fail(new Object[]{object.toString()});
            LogUtil.d(TAG, "exec:onfail");
        }
    }

    @JSBridgeMethod
    public void multipleExec(JBMap params){
        final BridgeCallHelper helper = new BridgeCallHelper(params);
        LogUtil.d(TAG, "exec");
        registerJsFunction(String.valueOf(params.hashCode()), helper);

        // Same flow, but the payload and key go to multipleExec.
        int result = getWebSupport().multipleExec(helper.getDataString(),String.valueOf(params.hashCode()));
        if(result == 0){
            JSONObject object = new JSONObject();
            object.put("message","success");
            helper.success(new Object[]{object.toString()});
            LogUtil.d(TAG, "exec:onsucess");
        } else {
            JSONObject object = new JSONObject();
            object.put("message","params error");
            helper.fail(new Object[]{object.toString()});
            LogUtil.d(TAG, "exec:onfail");
        }
    }

}
