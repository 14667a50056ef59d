/*
 * Stops load from sending once the count passes 5; the count grows only through
 * incrementLoadCount.
 */
package com.baidu.hi.net;

import android.content.Context;

/**
 * 具备重试功能的loader,
 */
public abstract class RetryInfoLoader extends BaseInfoLoader {
    private int loadCount;

    void incrementLoadCount() {
        ++loadCount;
    }

    @Override
    public void load(Context context) {
        // The count must reach 6 before load does nothing; at 5 the request is still sent.
        if (loadCount > 5) {
            return;
        }
        super.load(context);
    }
}
