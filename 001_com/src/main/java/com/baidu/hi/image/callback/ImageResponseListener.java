/*
 * Callback that receives the ImageResult of an image load.
 */
package com.baidu.hi.image.callback;

import com.baidu.hi.cache.ImageResult;

/**
 * 加载图片解口的回调
 *
 */

public interface ImageResponseListener {

    public void onImageResponse(ImageResult imageResult);

}
