/*
 * Runnable that asks ZeusUpdateManager to check for an update, using the platform's application
 * context. When that context is null it does nothing.
 */
package com.baidu.browser.sailor.platform;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.webkit.update.ZeusUpdateManager;

class ZeusUpdateTask implements Runnable {
    final BdSailorPlatform platform;

    ZeusUpdateTask(BdSailorPlatform platform) {
        this.platform = platform;
    }

    @Override
    public void run() {
        if (this.platform.getAppContext() != null) {
            BdLog.d("webkitUpdate", "start check zeus update");
            ZeusUpdateManager.getInstance(this.platform.getAppContext())
                    .checkUpdate(this.platform.getAppContext());
        }
    }
}
