/*
 * Reports the result of setting up a web database to the page. The JavaScript function registered
 * under val$callbackName gets a JSON string with a code and a message: 200 and success on success,
 * 400 and the given message on failure. On failure, a non-empty data string is parsed and nested
 * under data.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.text.TextUtils;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.db.WebDbManager;
import com.baidu.hi.webapp.utils.JsFunction;

import org.json.JSONObject;

class HiAppActivity$31 implements WebDbManager.InitCallback {
    final String val$callbackName;
    final HiAppActivity this$0;

    HiAppActivity$31(HiAppActivity activity, String callbackName) {
        this.this$0 = activity;
        this.val$callbackName = callbackName;
    }

    @Override
    public void onFail(int code, String message, String data) {
        JSONObject result = new JSONObject();
        // Invalid JSON in data throws inside this try; the error is logged, and the result still
        // holds the code and message already put.
        try {
            result.put("code", 400);
            result.put("message", message);
            if (!TextUtils.isEmpty(data))
                result.put("data", new JSONObject(data));
        } catch (Exception e) {
            LogUtil.e("HiAppActivity", "onFail", e);
        }
        JsFunction callback = (JsFunction) this.this$0.jsFunctionMap.get(this.val$callbackName);
        // With no function registered under the name, the result is dropped and nothing is logged.
        if (callback != null) {
            LogUtil.d("HiAppActivity", "initWebDb::onFail" + result.toString());
            callback.call(result.toString());
        }
    }

    @Override
    public void onSuccess() {
        // This path builds the JSON with fastjson and onFail uses org.json, but both hand the
        // callback a string.
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
        result.put("code", 200);
        result.put("message", "success");
        JsFunction callback = (JsFunction) this.this$0.jsFunctionMap.get(this.val$callbackName);
        if (callback != null) {
            LogUtil.d("HiAppActivity", "initWebDb::onSuccess" + result.toString());
            callback.call(result.toString());
        }
    }
}
