package com.baidu.hi.callback;

/**
 * 通用回调接口
 */
public interface SimpleCallback {
    /**
     * 确定
     */
    void onAccept();

    /**
     * 拒绝
     */
    void onReject();
}
