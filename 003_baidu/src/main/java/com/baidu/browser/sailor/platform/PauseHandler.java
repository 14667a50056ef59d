/*
 * Handler on a given Looper that, for message 1, pauses the kernel timers and stops cookie syncing
 * when the app is not in the foreground. The foreground check is made when the message is handled,
 * not when it is sent. If the app is in front again by then, nothing is paused. The result of
 * pauseTimers is stored on the platform in mWebkitTimerPaused.
 */
package com.baidu.browser.sailor.platform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.webkit.WebkitTimerManager;
import com.baidu.webkit.sdk.CookieSyncManager;

/**
 * 应用不在前台时暂停内核计时器及 Cookie 同步
 */
class PauseHandler extends Handler {

    final BdSailorPlatform platform;
    
    PauseHandler(BdSailorPlatform _platform, Looper looper) {
        super(looper);
        this.platform = _platform;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 暂停消息
            case 1: {
                if(platform.mContext != null && !(platform.isAppOnForeground(platform.mContext))) {
                    try {
                        BdLog.d(BdSailorPlatform.TAG, "do pause");
                        //Zeus 暂停
                        platform.mWebkitTimerPaused = WebkitTimerManager.getInstance().pauseTimers();
                        //暂停同步  
                        CookieSyncManager cookieMgr = CookieSyncManager.createInstance(platform.mContext);
                        // With no cookie manager returned, the timers stay paused but syncing is
                        // not stopped.
                        if(cookieMgr == null){
                            return;
                        }
                        cookieMgr.stopSync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } 
                }
               
            }
             break;
            default:
                break;
        }
    }

}
