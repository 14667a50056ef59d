package com.baidu.hi.audio;

import com.baidu.hi.utils.LogUtil;

/**
 * AudioLog 类
 * 提供Audio相关日志输出
 *
 */

public class AudioLog {
    /**
     * 输出debug日志
     *
     * @param tag String
     * @param msg String
     */
    public static void d(final String tag, final String msg) {
        // Forwards unchanged to LogUtil; these wrappers add no filtering or formatting, so tag and
        // msg reach LogUtil exactly as given.
        LogUtil.D(tag, msg);
    }

    /**
     * 输出error日志
     *
     * @param tag String
     * @param msg String
     */
    public static void e(final String tag, final String msg) {
        LogUtil.E(tag, msg);
    }

    /**
     * 输出info日志
     *
     * @param tag String
     * @param msg String
     */
    public static void i(final String tag, final String msg) {
        LogUtil.I(tag, msg);
    }
}
