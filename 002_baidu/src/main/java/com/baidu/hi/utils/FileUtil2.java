/*
 * Static entry points for preparing images to send. Each method hands its arguments unchanged to
 * ImageCompressor and returns that call's CompressResult, int result code or File, so the class
 * keeps no state and adds no checks of its own. Only compressAvatar does work here: it splits a
 * target path into folder and name, then fixes the size limit and pixel format before the call.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;

/**
 * Image files to send: compressing, thumbnails, copying and writing them. The work is
 * ImageCompressor's; results are its result codes (1 is success).
 */
public class FileUtil2 {
    /** A compressed image is kept under 1 MB. */
    private static final long COMPRESS_TARGET_SIZE = 1048576L;

    public static CompressResult compressImage(String sourcePath, String targetDir, String name, long targetSize,
                                               Bitmap.Config config, boolean keepBitmap, boolean needMd5,
                                               boolean ignoreExifRotation) {
        // The arguments are passed in the same order, so a caller controls the size limit, bitmap
        // config, md5 and rotation handling directly.
        return ImageCompressor.compressFile(sourcePath, targetDir, name, targetSize, config, keepBitmap, needMd5,
                ignoreExifRotation);
    }

    /** The image compressed under 1 MB, with a full size copy when the original is asked for. */
    public static CompressResult compressImage(String sourcePath, String name, boolean withFullImage, long fileSize) {
        return ImageCompressor.compressWithFullImage(sourcePath, name, withFullImage, fileSize);
    }

    /** The thumbnail of the image, kept as a bitmap too, named name. */
    public static CompressResult compressImage(String sourcePath, String name) {
        return ImageCompressor.createThumbnail(sourcePath, name);
    }

    /** A new head image compressed under 1 MB to targetPath; 1 on success. */
    public static int compressAvatar(String sourcePath, String targetPath) {
        File target = new File(targetPath);
        // getParent is null when targetPath has no folder part, so dir becomes "" and the name
        // alone is passed. "/sdcard/hi/a.jpg" becomes dir "/sdcard/hi/" and name "a.jpg"; the
        // trailing separator is added here because the folder and the name are handed over
        // separately.
        String dir = target.getParent() == null ? "" : target.getParent() + File.separator;
        // ARGB_8888 is used, no bitmap is kept, no md5 is asked for and EXIF rotation is not
        // ignored. Only the result code is read, so the rest of the CompressResult is dropped.
        return ImageCompressor.compressFile(sourcePath, dir, target.getName(), COMPRESS_TARGET_SIZE,
                Bitmap.Config.ARGB_8888, false, false, false).result;
    }

    public static CompressResult loadThumbnail(String sourcePath, String targetPath, int thumbnailSize,
                                               Bitmap.Config config, int quality, boolean keepBitmap,
                                               boolean renameByMd5, String parentName, boolean ignoreExifRotation) {
        // Nine arguments are forwarded in order; swapping thumbnailSize and quality would still
        // compile, since both are ints.
        return ImageCompressor.compressToWebp(sourcePath, targetPath, thumbnailSize, config, quality, keepBitmap,
                renameByMd5, parentName, ignoreExifRotation);
    }

    public static int copyFile(String sourcePath, String targetPath) {
        return ImageCompressor.copyFileByPath(sourcePath, targetPath);
    }

    public static int copyStream(FileInputStream in, String targetPath) {
        return ImageCompressor.writeStreamToFile(in, targetPath);
    }

    public static int writeBytes(byte[] data, String targetPath) {
        return ImageCompressor.writeBytesToFile(data, targetPath);
    }

    public static File createFile(String path) {
        return ImageCompressor.ensureFile(path);
    }

    public static int saveBitmap(Bitmap bitmap, String path) {
        return ImageCompressor.saveBitmapAsPng(bitmap, path);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        ImageCompressor.recycleBitmap(bitmap);
    }
}
