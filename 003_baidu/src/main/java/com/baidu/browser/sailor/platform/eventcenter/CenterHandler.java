/*
 * Looper-bound Handler holding its center; without handleMessage it only runs posted Runnables.
 */
package com.baidu.browser.sailor.platform.eventcenter;

import android.os.Handler;
import android.os.Looper;

class CenterHandler extends Handler {
    final BdSailorEventCenter center;

    CenterHandler(BdSailorEventCenter center, Looper looper) {
        super(looper);
        this.center = center;
    }
}
