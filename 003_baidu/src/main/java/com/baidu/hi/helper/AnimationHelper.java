/*
 * Eagerly created singleton that holds one volatile flag, so a change made by onSearchStart or
 * onSearchEnd on one thread is seen on every other thread.
 */
package com.baidu.hi.helper;

/**
 * 动画状态：全局搜索打开期间记为正在搜索.
 * The search screen marks itself open and closed here; screens behind it can tell from this state
 * that their animations are hidden.
 */
public final class AnimationHelper {

    private static final AnimationHelper INSTANCE = new AnimationHelper();

    /**
     * False until the first onSearchStart call.
     */
    private volatile boolean searching;

    private AnimationHelper() {
    }

    public static AnimationHelper getInstance() {
        return INSTANCE;
    }

    public void onSearchStart() {
        searching = true;
    }

    public void onSearchEnd() {
        searching = false;
    }
}
