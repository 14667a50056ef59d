/*
 * Starts the static BdSailorPlatform when run, but only if a BdSailor instance exists and
 * getStatic returns a platform; otherwise it does nothing.
 */
package com.baidu.browser.sailor;

import com.baidu.browser.sailor.platform.BdSailorPlatform;

class PlatformStartRunnable implements Runnable {

    final BdSailor sailor;

    PlatformStartRunnable(BdSailor sailor) {
        this.sailor = sailor;
    }

    @Override
    public void run() {
        if (BdSailor.sInstance != null) {
            if (BdSailorPlatform.getStatic() != null) {
                BdSailorPlatform.getStatic().start();
            }
        }
    }

}
