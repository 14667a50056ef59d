package com.baidu.hi.common.chat.viewstub;

import android.app.Activity;
import android.graphics.Bitmap;

public interface ImageCallback {

    /**
     * Image ready callback
     * @param activity 当前activity
     * @param path 图片path
     * @param bitmap 图片
     */
    void onImageReady(Activity activity, String path, Bitmap bitmap);
}
