/*
 * Helps with picture, video and upload files. Most methods pass their arguments unchanged to
 * FileUtil3. The rest do their own work: they check image mime types, build a photo's cache name
 * from the md5 of its path, shrink and re-encode a picture as JPEG through ImageUtil, and turn a
 * picture into a base64 JPEG text. Bitmaps decoded here are recycled before the method returns.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.fileshare.FileShareInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

/**
 * Files of pictures, videos and web uploads: names, sums, the cache names of photos, small
 * compressed copies and base64 thumbnails. The plain file work is FileUtil3's.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";
    /** A compressed copy of a picture is at most this many pixels on its longer side. */
    private static final int COMPRESS_MAX_SIDE = 1280;
    /**
     * JPEG quality, out of 100, of compressImage's copy.
     */
    private static final int COMPRESS_QUALITY = 80;
    /**
     * JPEG quality of getImageBase64, lower than COMPRESS_QUALITY, so the base64 text comes out
     * smaller.
     */
    private static final int BASE64_QUALITY = 70;

    public static String getExtension(String path) {
        return FileUtil3.getExtension(path);
    }

    public static String getFileExtension(String path) {
        return FileUtil3.getExtension(path);
    }

    public static String getFileName(String path) {
        return FileUtil3.getFileName(path);
    }

    /** The file name without its extension. */
    public static String getBaseName(String path) {
        return FileUtil3.getNameWithoutExtension(path);
    }

    public static String getMimeType(String fileName) {
        return FileUtil3.getMimeType(fileName);
    }

    public static FILE_TYPE getFileTypeByExtension(String extension) {
        return FileUtil3.typeOf(extension);
    }

    /** Whether a mime type, or the image part of one ("png"), names an image. */
    public static boolean isImageType(String mime) {
        // Null and "" both give false before any lower-casing.
        if (TextUtils.isEmpty(mime)) {
            return false;
        }
        String type = mime.toLowerCase(Locale.US);
        // "image/png" is accepted here, whatever follows the slash.
        if (type.startsWith("image/")) {
            return true;
        }
        // Text without "image/", such as "png" or "video/mp4", is judged as a whole by
        // FileUtil3.typeOf.
        return FileUtil3.typeOf(type) == FILE_TYPE.IMAGE;
    }

    public static String getPathFromUri(Activity activity, Uri uri) {
        return FileUtil3.getPathFromUri(activity, uri);
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return FileUtil3.delete(path);
    }

    /** Makes the folders and an empty file at path when nothing is there yet. */
    public static boolean ensureFile(String path) {
        return FileUtil3.createFile(path);
    }

    /** Whether the file is there and not empty; logged when it isn't. */
    public static boolean checkFile(String path) {
        // File.length() is 0 for a path that doesn't exist, so missing and empty files both fail
        // this check.
        boolean ok = !TextUtils.isEmpty(path) && new File(path).length() > 0;
        if (!ok) {
            LogUtil.w(TAG, "missing or empty file: " + path);
        }
        return ok;
    }

    /** path itself when free, else "name(n).ext" beside it. */
    public static String getAvailablePath(String path) {
        return FileUtil3.resolveFilePath(path);
    }

    public static boolean renameIfExists(FileShareInfo file) {
        return FileUtil3.renameIfExists(file);
    }

    public static boolean writeBytes(String path, byte[] data) {
        return FileUtil3.writeFile(path, data);
    }

    /** Writes text as a file of the app's own files folder. */
    public static boolean saveToFile(String fileName, String content, Context context) {
        // Null content is refused rather than written as an empty file.
        if (context == null || content == null) {
            return false;
        }
        try {
            // The name is resolved under getFilesDir, and the text is stored as UTF-8 bytes.
            return FileUtil3.writeFile(new File(context.getFilesDir(), fileName).getPath(), content.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    /** The md5 of the file, upper-case hex. */
    public static String getFileMd5(String path) {
        return FileUtil3.getFileMd5(path);
    }

    /** The md5 of the file, lower-case hex. */
    public static String computeMd5(String path) {
        return FileUtil3.getFileHash(path);
    }

    public static String computeChecksum(String path) {
        return FileUtil3.getFileHash(path);
    }

    /** The cache name of a photo: the md5 of its path, with its extension (jpg when none). */
    public static String buildCacheFileName(String path) {
        String ext = FileUtil3.getExtension(path);
        // "/a/b.PNG" gives the md5 of "/a/b.PNG" followed by ".png", and "/a/b" gives the md5
        // followed by ".jpg". The md5 covers the whole path, so the same name in two folders gives
        // two cache names.
        return FileUtil3.md5(path) + "." + (TextUtils.isEmpty(ext) ? "jpg" : ext.toLowerCase(Locale.US));
    }

    /** A JPEG copy of the picture at most 1280 pixels on its longer side, written to dst. */
    public static File compressImage(String src, String dst) {
        Bitmap bitmap = ImageUtil.decodeScaledBitmap(src, COMPRESS_MAX_SIDE, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            // A picture that can't be decoded is returned as the source file itself, so the caller
            // always gets a file to use.
            return new File(src);
        }
        boolean saved = ImageUtil.saveBitmap(bitmap, dst, COMPRESS_QUALITY, Bitmap.CompressFormat.JPEG);
        // The bitmap is recycled as soon as it is saved, because its pixels are no longer needed.
        bitmap.recycle();
        // A failed save also falls back to the source file.
        return saved ? new File(dst) : new File(src);
    }

    /** The picture decoded at 1/sampleSize of its size, as base64 JPEG; "" when it can't be read. */
    public static String getImageBase64(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A size of 0 or below becomes 1, full size; 2 halves the width and the height.
        options.inSampleSize = Math.max(sampleSize, 1);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, BASE64_QUALITY, out);
        bitmap.recycle();
        // NO_WRAP leaves out line breaks, so the text stays on one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
