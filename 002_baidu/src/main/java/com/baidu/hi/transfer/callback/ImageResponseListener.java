package com.baidu.hi.transfer.callback;

import com.baidu.hi.transfer.ImageResponse;

/**
 * Told of an image transfer's progress and of its end.
 */
public interface ImageResponseListener {

    void onImageResponse(ImageResponse response);
}
