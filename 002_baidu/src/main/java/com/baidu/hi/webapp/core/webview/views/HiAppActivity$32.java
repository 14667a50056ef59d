/*
 * Passes the outcome of a web database SQL execution to the page. On success and on failure alike,
 * the result string goes unchanged to the JavaScript function registered under val$callbackName.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.db.WebDbManager;
import com.baidu.hi.webapp.utils.JsFunction;

class HiAppActivity$32 implements WebDbManager.ExecCallback {
    final String val$callbackName;
    final HiAppActivity this$0;

    HiAppActivity$32(HiAppActivity activity, String callbackName) {
        this.this$0 = activity;
        this.val$callbackName = callbackName;
    }

    @Override
    public void onSuccess(String result) {
        // The function is looked up when the callback fires, so whatever is registered under the
        // name at that moment runs; if none is, the result is dropped.
        JsFunction callback = (JsFunction) this.this$0.jsFunctionMap.get(this.val$callbackName);
        if (callback != null) {
            LogUtil.d("HiAppActivity", "execSql::onSuccess");
            callback.call(result);
        }
    }

    @Override
    public void onFail(String result) {
        JsFunction callback = (JsFunction) this.this$0.jsFunctionMap.get(this.val$callbackName);
        if (callback != null) {
            LogUtil.d("HiAppActivity", "execSql::onFail");
            callback.call(result);
        }
    }
}
