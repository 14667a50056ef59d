/*
 * Holds one shared mode value and enabled flag. setState pushes both to every registered listener
 * in the order they were added, and addListener pushes them to the newcomer alone.
 */
package com.baidu.hi.voice.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * VoiceModeManager是语音和语音视频mode的管理器, 它保存当前的mode和enabled状态,
 * 并通知所有注册过的ModeListener
 */
public class VoiceModeManager {
    /**
     * Starts at 2 and returns to 2 on reset.
     */
    private int mode = 2;
    private boolean enabled = false;
    private final List<ModeListener> mListeners = new ArrayList<ModeListener>();
    private static final VoiceModeManager INSTANCE = new VoiceModeManager();

    public static VoiceModeManager getInstance() {
        return INSTANCE;
    }

    /**
     * mode和enabled状态的监听器
     */
    public static interface ModeListener {
        /**
         * mode发生了改变
         *
         * @param mode 目前的模式
         */
        void onModeChanged(int mode);

        /**
         * enabled状态发生了改变
         */
        void onEnabledChanged(boolean enabled);
    }

    /**
     * 添加语音模式监听器
     *
     * @param listener 监听器
     */
    public void addListener(ModeListener listener) {
        // A listener already in the list is ignored and gets no callback.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
            //注册时立即通知当前状态
            listener.onModeChanged(mode);
            listener.onEnabledChanged(enabled);
        }
    }

    /**
     * 获取语音模式
     *
     * @return 语音模式
     */
    public int getMode() {
        return mode;
    }

    /**
     * 获取enabled状态
     *
     * @return true-打开；false-关闭.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 重置语音和语音视频mode的管理器
     */
    public void reset() {
        // Notifies no listener, so listeners keep the values they last received.
        mode = 2;
        enabled = false;
    }

    /**
     * 取消添加语音模式监听器
     *
     * @param listener 监听器
     */
    public void removeListener(ModeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 设置语音模式/enabled状态
     *
     * @param mode    语音模式
     * @param enabled enabled状态
     */
    public void setState(int mode, boolean enabled) {
        // Both callbacks fire even when the values are unchanged. Every listener gets
        // onModeChanged before enabled is updated, so isEnabled still returns the old flag during
        // those calls. Removing a listener from inside a callback makes the ArrayList iterator
        // throw.
        this.mode = mode;
        for (ModeListener l : mListeners) {
            l.onModeChanged(this.mode);
        }
        this.enabled = enabled;
        for (ModeListener l : mListeners) {
            l.onEnabledChanged(this.enabled);
        }
    }
}
