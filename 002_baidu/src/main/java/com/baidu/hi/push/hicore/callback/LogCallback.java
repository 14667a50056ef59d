/*
 * Forwards log messages from the native core, given as byte arrays, to LogUtil at the matching
 * level under the tag "HiCore", decoding each as UTF-8. The four methods are all built the same
 * way.
 */
package com.baidu.hi.push.hicore.callback;

import com.baidu.hi.hicore.ILogCallback;
import com.baidu.hi.utils.LogUtil;

import java.io.UnsupportedEncodingException;

/**
 * <p/>
 * Title: 客户端日志回调
 * </p>
 */
public class LogCallback extends ILogCallback {

    /*
     * (non-Javadoc)
     * @see com.baidu.hi.hicore.ILogCallback#d(byte[], int)
     */
    @Override
    public void d(byte[] msg, int len) {
        try {
            // Decodes the whole array as UTF-8 into a new string.
            LogUtil.d("HiCore", new String(msg, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this branch only satisfies
            // the checked exception.
            LogUtil.e("HiCore", "HiCoreLogCallback.d", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.hi.hicore.ILogCallback#e(byte[], int)
     */
    @Override
    public void e(byte[] msg, int len) {
        try {
            // Passes a null throwable, so only the decoded message is logged.
            LogUtil.e("HiCore", new String(msg, "UTF-8"), null);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("HiCore", "HiCoreLogCallback.e", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.hi.hicore.ILogCallback#i(byte[], int)
     */
    @Override
    public void i(byte[] msg, int len) {
        try {
            LogUtil.i("HiCore", new String(msg, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("HiCore", "HiCoreLogCallback.i", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.hi.hicore.ILogCallback#w(byte[], int)
     */
    @Override
    public void w(byte[] msg, int len) {
        try {
            LogUtil.w("HiCore", new String(msg, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("HiCore", "HiCoreLogCallback.w", e);
        }
    }

}
