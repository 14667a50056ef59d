/*
 * Worker thread with its own looper that runs posted subscriptions one at a time, in the order
 * they were posted. The handler is created in start, after the looper exists; until then
 * postMessage silently drops subscriptions.
 */
package com.baidu.browser.core.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class BdEventBackgroundPoster extends HandlerThread {

    public static final int MSG_POST = 0;
    private Handler mHandler;

    BdEventBackgroundPoster(String name) {
        super(name);
    }

    public void postMessage(BdSubscription subscription) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_POST, subscription);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void start() {
        synchronized (this) {
            // super.start must run first, because getLooper waits for the new thread's looper,
            // which the handler is bound to.
            super.start();

            if (null == mHandler) {
                mHandler = new Handler(this.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_POST:
                                try {
                                    ((BdSubscription) msg.obj).invoke();
                                } catch (Exception e) {
                                    // A failing subscriber is logged and the thread keeps handling
                                    // later messages.
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
        }
    }
}
