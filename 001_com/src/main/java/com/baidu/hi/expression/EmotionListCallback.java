/*
 * Handler that queues fetch outcomes as messages for its looper thread: a text result, success or
 * failure, each under its own what code.
 */
package com.baidu.hi.expression;

import android.os.Handler;
import android.os.Message;

public class EmotionListCallback extends Handler {
    // Message codes: 3 = result text, 2 = success, 4 = failure
    public void sendResultText(String text) {
        Message msg = obtainMessage(3, text);
        sendMessage(msg);
    }

    public void sendSuccess() {
        Message msg = obtainMessage(2);
        sendMessage(msg);
    }

    public void sendFailure() {
        Message msg = obtainMessage(4);
        sendMessage(msg);
    }
}
