package com.baidu.hi.logic;

/**
 * @description 下载回调.
 */
public interface HttpDownloadCallback {
    /**
     * return object from callback.
     */
    void onResult(Object object);
}
