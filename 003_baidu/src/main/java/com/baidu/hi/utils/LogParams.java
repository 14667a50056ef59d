package com.baidu.hi.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 日志库IM层面的接口
 */
public interface LogParams {

    /**
     * 是否为debug版本
     */
    boolean isDebug();

    /**
     * 当前版本允许的日志输出
     */
    @Nullable
    BaseLogCenter.LogLevel getLogLevel();

    /**
     * 是否需要加密
     */
    boolean isEncryptLog();

    /**
     * 上下文
     */
    @NonNull
    Context getContext();

    /**
     * 应用状态
     */
    String getAppStatus();
}
