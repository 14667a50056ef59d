/*
 * Holds string prefixes that callers join with a chat or key to name preference entries; the class
 * cannot be instantiated.
 */
package com.baidu.hi.common;

/**
 * 即时消息相关的偏好键前缀.
 */
public final class IMConstant {
    /** Prefix of the store that keeps the transfer state of a shared file, by chat or bos key. */
    public static final String SP_DS_FILE = "sp_ds_file_";
    /** Prefix of the flag that lets a chat's download state be reset. */
    public static final String SP_SHOW_FLOW_FLAG = "sp_show_flow_flag_";

    private IMConstant() {
    }
}
