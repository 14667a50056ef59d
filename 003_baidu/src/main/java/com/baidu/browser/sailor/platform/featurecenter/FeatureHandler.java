/*
 * A Handler bound to a given Looper. It passes every message to its Feature's
 * onSailorAsyncEventReceived, then runs the default Handler processing.
 */
package com.baidu.browser.sailor.platform.featurecenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * sailor消息处理.
 */
class FeatureHandler extends Handler {
    final Feature feature;

    FeatureHandler(Feature feature, Looper looper) {
        super(looper);
        this.feature = feature;
    }

    @Override
    public void handleMessage(Message msg) {
        feature.onSailorAsyncEventReceived(msg);
        super.handleMessage(msg);
    }
}
