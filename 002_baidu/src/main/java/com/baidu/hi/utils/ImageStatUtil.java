/*
 * Reports image transfer outcomes through StatService as named events. Each public method fixes
 * one event id and passes the caller's result as the label. Every call writes a debug log line
 * first and then sends the event with the application context.
 */
package com.baidu.hi.utils;

import com.baidu.hi.HiApplication;
import com.baidu.mobstat.StatService;

/**
 * Statistics of image transfers (images, originals, heads, thumbnails, stickers; up and down,
 * done or failed), one event per method, with the task's result as the label.
 */
public class ImageStatUtil {
    private static final String TAG = "ImageStatUtil";

    /**
     * A RuntimeException from StatService is only logged as a warning, so a stats failure never
     * reaches the transfer code that reported it.
     */
    private static void event(String eventId, String result) {
        LogUtil.d(TAG, eventId + " " + result);
        try {
            StatService.onEvent(HiApplication.context, eventId, result);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "stat event " + eventId + ": " + e);
        }
    }

    /**
     * Every method from here on passes its result unchanged as the label under its own fixed id.
     * For example, downloadHeadFail("timeout") sends "timeout" under download_head_fail.
     */
    public static void downloadFullImageFail(String result) {
        event("download_full_image_fail", result);
    }

    public static void downloadFullImageSuccess(String result) {
        event("download_full_image_success", result);
    }

    public static void downloadHeadFail(String result) {
        event("download_head_fail", result);
    }

    public static void downloadHeadSuccess(String result) {
        event("download_head_success", result);
    }

    public static void downloadImageSuccess(String result) {
        event("download_image_success", result);
    }

    public static void downloadStickerFail(String result) {
        event("download_sticker_fail", result);
    }

    public static void downloadStickerSuccess(String result) {
        event("download_sticker_success", result);
    }

    public static void downloadThumbFail(String result) {
        event("download_thumb_fail", result);
    }

    public static void downloadThumbSuccess(String result) {
        event("download_thumb_success", result);
    }

    public static void imageFail(String result) {
        event("image_fail", result);
    }

    public static void uploadFail(String result) {
        event("upload_fail", result);
    }

    public static void uploadFullImageFail(String result) {
        event("upload_full_image_fail", result);
    }

    public static void uploadFullImageSuccess(String result) {
        event("upload_full_image_success", result);
    }

    public static void uploadHeadFail(String result) {
        event("upload_head_fail", result);
    }

    public static void uploadHeadSuccess(String result) {
        event("upload_head_success", result);
    }

    public static void uploadImageSuccess(String result) {
        event("upload_image_success", result);
    }

    public static void uploadStickerFail(String result) {
        event("upload_sticker_fail", result);
    }

    public static void uploadStickerSuccess(String result) {
        event("upload_sticker_success", result);
    }

    public static void uploadThumbFail(String result) {
        event("upload_thumb_fail", result);
    }

    public static void uploadThumbSuccess(String result) {
        event("upload_thumb_success", result);
    }
}
