/*
 * Single callback through which each ImageResponse, progress or final, reaches whoever asked for
 * the picture.
 */
package com.baidu.hi.imageload.listener;

import com.baidu.hi.imageload.ImageResponse;

/**
 * Told of a picture asked of ImageLoader2.loadImage: its progress and its end, on any thread.
 */
public interface ImageResponseListener {

    void onImageResponse(ImageResponse resp);
}
