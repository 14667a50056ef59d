/*
 * Handles a detected shake, measuring time with the server clock. A shake within 1000 ms of the
 * last accepted one is dropped. An accepted shake runs the activity's shake(), vibrates the device
 * for 1000 ms, and calls the page's LISTENER_SHAKE function, if registered, with a null argument.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.shake.ShakeDetector;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.VibratorUtil;
import com.baidu.hi.webapp.utils.JsFunction;

class HiAppActivity$22 implements ShakeDetector.OnShakeListener {
    final HiAppActivity this$0;
    private final long shakeIntevalMs = 1000L;

    HiAppActivity$22(HiAppActivity activity) {
        this.this$0 = activity;
    }

    public void onShake() {
        long serverTime = ServerTimeManager.getInstance().getServerTime();
        // lastShakeTime is stored on the activity; e.g. last 5000, now 5800 gives 800, not over
        // 1000, so the shake is ignored.
        if (serverTime - this.this$0.lastShakeTime > 1000L) {
            this.this$0.lastShakeTime = serverTime;
            this.this$0.shake();
            // A vibration failure is only logged, so the JavaScript listener below still gets
            // called.
            try {
                VibratorUtil.vibrate(this.this$0, 1000L);
            } catch (Exception e) {
                LogUtil.e("HiAppActivity", "OnShakeListener error", e);
            }
            JsFunction shakeListener = this.this$0.jsFunctionMap.get("LISTENER_SHAKE");
            if (shakeListener != null) {
                shakeListener.call(null);
            }
        }
    }
}
