/*
 * An eagerly created singleton with one volatile flag; volatile makes a write from one thread,
 * such as the crash handler's, visible to every other thread.
 */
package com.baidu.hi.voice.interactor;

/**
 * 语音通话相关的进程状态。应用崩溃时由崩溃处理记下，之后的通话逻辑据此知道进程正在退出。
 */
public class VoiceStateManager {

    private static final VoiceStateManager instance = new VoiceStateManager();

    private volatile boolean appCrashed;

    private VoiceStateManager() {
    }

    public static VoiceStateManager getInstance() {
        return instance;
    }

    public void setAppCrashed(boolean appCrashed) {
        this.appCrashed = appCrashed;
    }
}
