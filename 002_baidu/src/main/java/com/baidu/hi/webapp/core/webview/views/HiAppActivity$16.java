/*
 * Image-loading listener that opens the activity's image dialog once loading ends, either with the
 * bitmap and its cache file path or with nothing.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.hi.utils.HttpImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 图片加载回调，加载结束后弹出对话框
 */
class HiAppActivity$16 implements ImageLoadingListener {
    final /* synthetic */ HiAppActivity this$0;

    HiAppActivity$16(final HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        File file = HttpImageLoader.getInstance().getCachedFile(imageUri);
        // The path is null when the loader has no cached file, so showDialog can receive a bitmap
        // without a path.
        String path = file != null ? file.getAbsolutePath() : null;
        this.this$0.showDialog(loadedImage, path);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Failure still opens the dialog, with both arguments null.
        this.this$0.showDialog(null, null);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }
}
