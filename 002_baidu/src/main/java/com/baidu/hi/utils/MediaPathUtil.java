/*
 * Builds device paths for chat media: names are joined to a Constant directory, and received media
 * are keyed by FileUtil3.md5 of the url, so one url always maps to one file.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

import com.baidu.hi.common.Constant;

/**
 * Where a chat's images are on the device: sent images and thumbnails by their file names,
 * received ones and emotions by the md5 of their urls. A path already absolute stays as it is.
 */
public class MediaPathUtil {

    private static String under(String dir, String name) {
        if (TextUtils.isEmpty(name)) {
            // An empty name gives the directory itself; otherwise the directory and name are
            // joined with no separator added.
            return dir;
        }
        return name.startsWith("/") ? name : dir + name;
    }

    /** A sent image by its local file name. */
    public static String getImageFile(String fileName) {
        return under(Constant.IMAGE_PATH, fileName);
    }

    /** The thumbnail of a sent image by its remote name. */
    public static String getThumbFile(String remoteName) {
        return under(Constant.SQ_PATH, remoteName);
    }

    public static String getFullPath(String thumbPath) {
        // The same result as getThumbFile.
        return under(Constant.SQ_PATH, thumbPath);
    }

    public static String getLocalPath(String imagePath) {
        // The same result as getImageFile.
        return under(Constant.IMAGE_PATH, imagePath);
    }

    /** A received image, by the md5 of its url. */
    public static String getImagePath(String url) {
        // A null or empty url gives null, not the cache directory, unlike the name-based methods.
        return TextUtils.isEmpty(url) ? null : Constant.IMAGE_CACHE_DIR + FileUtil3.md5(url);
    }

    /** A received emotion, by the md5 of its url. */
    public static String getEmotionPath(String url) {
        return TextUtils.isEmpty(url) ? null : Constant.EMOTION_PATH + FileUtil3.md5(url);
    }
}
