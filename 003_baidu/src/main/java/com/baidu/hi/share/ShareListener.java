/*
 * Receives a share's outcome through ShareFactory's adapter, which forwards onFinish as
 * onComplete.
 */
package com.baidu.hi.share;

import android.support.annotation.Nullable;

/**
 * Hears how a share started through ShareFactory ends: success or failure, then complete.
 */
public interface ShareListener {
    void onSuccess(@Nullable Object o);

    void onFailure(int errorCode, String error);

    void onComplete();
}
