package com.baidu.hi.share;

import android.support.annotation.Nullable;

/**
 * Every method is a no-op by default so subclasses override only what they need.
 */
public abstract class ShareCallback {
    /**
     * 分享成功时回调
     */
    public void onSuccess(@Nullable Object o) {
    }

    /**
     * 分享失败时回调
     *
     * @param code 失败的错误码
     * @param msg  用于提示,失败。具体应展示哪个
     */
    public void onFailure(int code, String msg) {
    }

    /**
     * {@link #onSuccess(Object o)},{@link #onFailure(int code, String msg)} 二选一进行回调,单在openSdk进行处理后,会回调
     */
    public void onFinish() {

    }
}
