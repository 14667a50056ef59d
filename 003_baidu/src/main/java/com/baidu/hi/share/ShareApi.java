package com.baidu.hi.share;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 分享API 接口,及相关回调,所有分享只实现改接口类。
 */
public interface ShareApi extends ShareSession {

    /**
     * 设置分享回调监听,将结果透传
     *
     * @param callback 回调监听
     */
    ShareApi setCallback(@Nullable ShareCallback callback);

    /**
     * 分享网页
     *
     * @param webpageUrl  网页的url
     * @param title       标题
     * @param description 描述
     * @param thumb       缩略图,现封装为 byte[] 或者{@link android.graphics.Bitmap}
     */
    ShareApi shareWebpage(@NonNull String webpageUrl, @NonNull String title
            , @NonNull String description, @Nullable Object thumb);

    /**
     * Releases the listener and SDK registration; after this no callback arrives and the instance
     * should not be reused.
     */
    void onDestroy();
}
