/*
 * Handler bound to the main looper: postMessage queues a subscription and handleMessage invokes it
 * on the main thread, in posting order. Only code in this package can create one, since its
 * constructor is package-private.
 */
package com.baidu.browser.core.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BdEventMainThreadPoster extends Handler {

    private static final int MSG_POST = 0;

    BdEventMainThreadPoster() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_POST:
                try {
                    ((BdSubscription) msg.obj).invoke();
                } catch (Exception e) {
                    throw e;
                }
                break;
            default:
                break;
        }
    }

    public void postMessage(BdSubscription subscription) {
        Message msg = obtainMessage(MSG_POST, subscription);
        sendMessage(msg);
    }
}
