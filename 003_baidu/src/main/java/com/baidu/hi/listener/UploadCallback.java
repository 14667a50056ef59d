/*
 * Callbacks of one image upload: message changes, status changes with an error text, and the final
 * result naming the stored image.
 */
package com.baidu.hi.listener;

import com.baidu.hi.entity.ChatMessage2;

/**
 * 图片上传的回调.
 */
public interface UploadCallback {
    /** The message that carries the upload changed, e.g. its status. */
    void onInfoChanged(ChatMessage2 info);

    /** The upload ended: status 1 is success; md5, url and extension name the stored image. */
    void onUploadResult(int status, String md5, String url, String extension);

    void onStatusChanged(int status, String errMsg);
}
