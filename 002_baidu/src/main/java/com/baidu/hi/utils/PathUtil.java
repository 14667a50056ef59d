/*
 * Builds file paths by plain string concatenation of a folder from Constant and the given name.
 * Nothing is created, checked or normalized, so a folder constant without a trailing separator
 * would be joined straight onto the name.
 */
package com.baidu.hi.utils;

import com.baidu.hi.common.Constant;

/**
 * Where the app keeps each kind of image and file: a folder of Constant plus the cache name.
 */
public class PathUtil {
    /**
     * Built once when the class loads, as a "topic/" subfolder of Constant.IMAGE_DIR; a topic
     * image named a.jpg ends up at IMAGE_DIR + "topic/a.jpg".
     */
    private static final String TOPIC_IMAGE_DIR = Constant.IMAGE_DIR + "topic/";

    /**
     * getAvatarPath and getHeadIconPath give the same path for the same name.
     */
    public static String getAvatarPath(String headName) {
        return Constant.HEAD_PATH + headName;
    }

    public static String getHeadIconPath(String name) {
        return Constant.HEAD_PATH + name;
    }

    public static String getImageCachePath(String name) {
        return Constant.IMAGE_CACHE_DIR + name;
    }

    public static String getShareImagePath(String name) {
        return Constant.SHARE_IMAGE_DIR + name;
    }

    public static String getOriginalImagePath(String name) {
        return Constant.LOCAL_ORIGIN_DIR + name;
    }

    public static String getThumbnailPath(String name) {
        return Constant.THUMB_DIR + name;
    }

    /**
     * getChatImagePath and getImagePath both join CHAT_IMAGE_PATH, so a name and a local key that
     * are equal map to the same file.
     */
    public static String getChatImagePath(String name) {
        return Constant.CHAT_IMAGE_PATH + name;
    }

    public static String getTopicImagePath(String name) {
        return TOPIC_IMAGE_DIR + name;
    }

    public static String getLargeImagePath(String name) {
        return Constant.IMAGE_LARGE_DIR + name;
    }

    public static String getStickerPath(String name) {
        return Constant.IMAGE_STICKER_DIR + name;
    }

    /** A cached file of the app, such as the company logo; "" gives the folder itself. */
    public static String getFilePath(String name) {
        return Constant.CACHE_DIR + name;
    }

    /** A chat image by its local key. */
    public static String getImagePath(String localKey) {
        return Constant.CHAT_IMAGE_PATH + localKey;
    }

    /** Where the original of a chat image is kept, tried when getImagePath has no file. */
    public static String getImagePathFallback(String localKey) {
        return Constant.CHAT_ORIGINAL_PATH + localKey;
    }

    /** A downloaded image by the md5 of its url. */
    public static String getImagePathByUrl(String url) {
        // The url itself never becomes part of the path; its md5 from FileUtil3 names the file, so
        // one url always maps to one cache file and characters such as '/' or '?' in the url never
        // reach the file system.
        return Constant.IMAGE_CACHE_DIR + FileUtil3.md5(url);
    }
}
