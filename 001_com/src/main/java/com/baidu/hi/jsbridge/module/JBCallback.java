package com.baidu.hi.jsbridge.module;

import android.support.annotation.UiThread;

/**
 * 回调函数接口声明
 */
public interface JBCallback {
    /**
     * 执行回调函数
     * @param args 参数集合
     */
    @UiThread
    void apply(Object... args);
}
