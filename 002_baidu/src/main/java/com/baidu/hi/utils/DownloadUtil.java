/*
 * Holds transfer status codes; only the idle value 0 is defined.
 */
package com.baidu.hi.utils;

/**
 * 文件传输状态值, as stored under IMConstant.SP_DS_FILE keys.
 */
public final class DownloadUtil {

    /**
     * 初始状态：没有进行中的传输
     */
    public static final int INITSTATUS = 0;

    private DownloadUtil() {
    }
}
