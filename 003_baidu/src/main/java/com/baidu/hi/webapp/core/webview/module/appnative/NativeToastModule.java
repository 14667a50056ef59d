/*
 * Shows a toast from the page's text and optional time, and can call the page back once the toast
 * should be gone. Text and time come from the "data" JSON when it has a "text" key, and otherwise
 * straight from the map. The "ondismiss" callback is used only with the JSON form, and "onfail" is
 * called when the text is empty.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.webapp.utils.HiModule;

/**
 * 气泡.
 */
public class NativeToastModule extends HiModule {

    @JSBridgeMethod
    public void show(JBMap jbMap) {
        if (jbMap != null) {
            final JBCallback jbCallbackDismiss = jbMap.getCallback("ondismiss");
            JBCallback jbCallbackFail = jbMap.getCallback("onfail");
            String text = null;
            String time = null;
            boolean isNeedCallback = false;

            JSONObject jsonObject = JSON.parseObject(jbMap.getString("data"));
            // Only the JSON form can schedule the dismiss callback; the map form never does, even
            // when "ondismiss" is given.
            if (jsonObject != null && jsonObject.containsKey("text")) {
                text = jsonObject.getString("text");
                time = jsonObject.getString("time");
                if (jbCallbackDismiss != null) {
                    isNeedCallback = true;
                }

            } else {
                text = jbMap.getString("text");
                time = jbMap.getString("time");
            }

            if (!TextUtils.isEmpty(text)) {
                int duration = 0;
                // Only digit-only times are read, e.g. "3000" becomes 3000 and picks the long
                // toast, while "abc" or "-5" leave 0 and the short toast. Any positive value gives
                // the same long toast.
                if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                    duration = Integer.parseInt(time);
                }
                if (isNeedCallback) {
                    // The delay follows the same rule as showToast: 2000 ms when the duration is 0
                    // and 3500 ms otherwise.
                    final int timeLong = duration;
                    // 在气泡消失后回调
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jbCallbackDismiss.apply(new Object[] {"Success"});
                        }
                    }, timeLong <= 0 ? 2000 : 3500);
                }
                // Unescaping runs after the emptiness check, so "&comma;" alone still shows as
                // ",".
                text = text.replace("&comma;", ",").replace("&amp;", "&");
                showToast(text, duration);
            } else {
                if (jbCallbackFail != null) {
                    jbCallbackFail.apply(new Object[] {"Error: text is empty"});
                }
            }
        }
    }

    private void showToast(String text, int duration) {
        // The duration only chooses between the two toast lengths; its number is not used as a
        // time.
        if (duration <= 0) {
            // Toast.LENGTH_SHORT
            Toast.makeText(HiApplication.context, text, 0).show();
        } else {
            // Toast.LENGTH_LONG
            Toast.makeText(HiApplication.context, text, 1).show();
        }
    }

    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "toast"};
    }
}
