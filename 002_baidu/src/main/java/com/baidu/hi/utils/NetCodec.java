/*
 * Thin wrappers over NetManager.encode that fill in default buffers, a mode and a flag. Each
 * encoding variant zeroes pure_uris before the call. All but encodeWithFlag route through
 * encodeWithBuffersMode, which fixes the flag at 16; encodeWithFlag passes the caller's flag.
 */
package com.baidu.hi.utils;

import com.baidu.hi.net2.NetManager;

/**
 * 编解码的工具类
 */
public class NetCodec {

    /**
     * 使用新分配的缓冲区，mode 为 1
     */
    public static int encodeDefault(int[] qids, int[] uids, byte[] pure_uris) {

        // These buffers are local, so anything encode writes into para6 and used is dropped; only
        // the int result reaches the caller.
        byte[] para6 = new byte[50];
        int[] used = new int[1];
        return encodeWithBuffersMode(qids, uids, pure_uris, para6, used, 1);
    }

    /**
     * 清空 pure_uris 后调用，mode 为 1
     * @param flag flag值
     */
    public static int encodeWithFlag(int[] qids, int[] uids, byte[] pure_uris, int flag) {
        if (pure_uris != null && pure_uris.length > 0) {
            for (int i = 0; i < pure_uris.length; i++) {
                pure_uris[i] = 0;
            }
        }
        byte[] para6 = new byte[50];
        int[] used = new int[1];
        return NetManager.getInstance().encode(qids, uids, pure_uris, para6, used, 1, flag);
    }

    /**
     * 缓冲区为空时自动分配，mode 为 0
     */
    public static int encodeWithBuffers(int[] qids, int[] uids, byte[] pure_uris, byte[] para6, int[] used) {
        // A null buffer is replaced by a 50-byte array or a one-element array. Buffers the caller
        // passes in can be read after the call.
        if (null == para6) {
            para6 = new byte[50];
        }
        if (null == used) {
            used = new int[1];
        }
        return encodeWithBuffersMode(qids, uids, pure_uris, para6, used, 0);
    }
    /**
     * 清空 pure_uris 后调用，flag 固定为 16
     * @param mode 模式
     */
    public static int encodeWithBuffersMode(int[] qids, int[] uids,
                                            byte[] pure_uris, byte[] para6,
                                            int[] used, int mode) {
        // A null or empty array is passed on unchanged; otherwise every byte is set to 0 first.
        if (pure_uris != null && pure_uris.length > 0) {
            for (int i = 0; i < pure_uris.length; i++) {
                pure_uris[i] = 0;
            }
        }
        return NetManager.getInstance().encode(qids, uids, pure_uris, para6, used, mode, 16);
    }


    public static int queryState(int[] coded) {
        return NetManager.getInstance().queryState(coded);
    }
}
