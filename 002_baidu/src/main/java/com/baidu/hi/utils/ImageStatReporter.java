/*
 * Sends custom analytics events through StatService for image transfers, one method per
 * combination of image kind, direction and outcome. Each method takes a category that becomes the
 * event label and passes the current top activity as the context. A null category means no event
 * is sent. Event names follow kind_direction_outcome, with the kinds image, fullimage, avatar,
 * sticker and thumbnail.
 */
package com.baidu.hi.utils;

import com.baidu.hi.BaseActivity;
import com.baidu.mobstat.StatService;

/**
 * 图片流式自定义统计上报
 */
public class ImageStatReporter {

    /**
     * Upload successes: the five methods starting here report image, fullimage, avatar, sticker
     * and thumbnail uploads under events ending in _upload_success.
     */
    public static void reportImageUploadSuccess(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "image_upload_success", category);
        }
    }
    public static void reportFullImageUploadSuccess(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "fullimage_upload_success", category);
        }
    }
    public static void reportAvatarUploadSuccess(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "avatar_upload_success", category);
        }
    }
    public static void reportStickerUploadSuccess(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "sticker_upload_success", category);
        }
    }
    public static void reportThumbnailUploadSuccess(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "thumbnail_upload_success", category);
        }
    }

    /**
     * Download successes for the same five kinds, in the same order, under events ending in
     * _download_success.
     */
    public static void reportImageDownloadSuccess(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "image_download_success", category);
        }
    }
    public static void reportFullImageDownloadSuccess(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "fullimage_download_success", category);
        }
    }
    public static void reportAvatarDownloadSuccess(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "avatar_download_success", category);
        }
    }
    public static void reportStickerDownloadSuccess(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "sticker_download_success", category);
        }
    }
    public static void reportThumbnailDownloadSuccess(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "thumbnail_download_success", category);
        }
    }

    /**
     * Upload failures under events ending in _upload_failure. The category string is passed
     * unchanged as the label, so the caller decides how failures are grouped.
     */
    public static void reportImageUploadFailure(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "image_upload_failure", category);
        }
    }
    public static void reportFullImageUploadFailure(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "fullimage_upload_failure", category);
        }
    }
    public static void reportAvatarUploadFailure(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "avatar_upload_failure", category);
        }
    }
    public static void reportStickerUploadFailure(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "sticker_upload_failure", category);
        }
    }
    public static void reportThumbnailUploadFailure(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "thumbnail_upload_failure", category);
        }
    }

    /**
     * Download failures under events ending in _download_failure, again one method per kind in the
     * same order.
     */
    public static void reportImageDownloadFailure(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "image_download_failure", category);
        }
    }
    public static void reportFullImageDownloadFailure(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "fullimage_download_failure", category);
        }
    }
    public static void reportAvatarDownloadFailure(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "avatar_download_failure", category);
        }
    }
    public static void reportStickerDownloadFailure(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "sticker_download_failure", category);
        }
    }
    /**
     * Last of the twenty reporters; as in each of the others, a null category sends nothing.
     */
    public static void reportThumbnailDownloadFailure(String category) {
        if (null != category) {
            StatService.onEvent(BaseActivity.getTopActivity(), "thumbnail_download_failure", category);
        }
    }
}
