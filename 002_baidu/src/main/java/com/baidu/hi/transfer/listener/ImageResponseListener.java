package com.baidu.hi.transfer.listener;

/**
 * Told of an image download: its progress, its end, and whether the downloaded image could be
 * decrypted.
 */
public abstract class ImageResponseListener {

    public abstract void onImageResponse();

    public abstract void onDecryptResponse(boolean isSuccess);

    public abstract void onDownloadProgress(ProgressInfo progressInfo);
}
