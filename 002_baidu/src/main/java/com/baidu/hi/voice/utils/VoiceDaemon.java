/*
 * Provides one process-wide dispatcher for voip message work. getInstance builds it lazily with
 * double-checked locking. The superclass constructor already starts a work thread; startDaemon
 * replaces it, and quit stops it.
 */
package com.baidu.hi.voice.utils;

import com.baidu.hi.utils.LogUtil;

public class VoiceDaemon extends WorkThreadDispatcher {

    /**
     * Volatile is needed for the double-checked locking, so that other threads never see a partly
     * constructed instance.
     */
    private static volatile VoiceDaemon instance = null;

    private VoiceDaemon() {
    }

    public static VoiceDaemon getInstance() {
        if (instance == null) {
            synchronized (VoiceDaemon.class) {
                if (instance == null) {
                    instance = new VoiceDaemon();
                }
            }
        }
        return instance;
    }

    /**
     * 启动单独voip消息线程
     */
    public void startDaemon() {
        LogUtil.voip("VoiceDaemonThread", "startWork");
        // Replaces the work thread and handler created in the constructor, so a dispatcher stopped
        // with quit can run tasks again.
        initWorkThread();
    }

    public void quit() {
        release();
    }
}
