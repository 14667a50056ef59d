/*
 * Runnable that calls the platform's registerReceiver on whichever thread runs it.
 */
package com.baidu.browser.sailor.platform;

class ReceiverRegisterTask implements Runnable {
    final BdSailorPlatform platform;

    ReceiverRegisterTask(BdSailorPlatform platform) {
        this.platform = platform;
    }

    @Override
    public void run() {
        this.platform.registerReceiver();
    }
}
