/*
 * Forwards web image display and view-less loading to the ImageLoader singleton, through its own
 * instance created when the class loads.
 */
package com.baidu.hi.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Web images for logos and public accounts; ImageLoader shows and loads them.
 */
public class ImageLoaderUtil {
    private static final ImageLoaderUtil INSTANCE = new ImageLoaderUtil();

    /**
     * The instance is built at class load, so this needs no locking.
     */
    public static ImageLoaderUtil getInstance() {
        return INSTANCE;
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public void loadImage(String url, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().loadImage(url, listener, progressListener);
    }
}
