package com.baidu.hi.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.file.fileshare.FileShareInfo;

import java.io.File;
import java.util.Locale;

/**
 * Kinds of files by extension (the lists FileTypeHelper checks against), and opening a file in
 * the app that shows its kind.
 */
public class FileTypeUtils {
    private static final String TAG = "FileTypeUtils";
    private static final String ANY_TYPE = "*/*";

    /** Lower case, without the dot. */
    public static final String[] imageExtensions = new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    public static final String[] musicExtensions = new String[]{"mp3", "amr", "wav", "aac", "m4a", "wma", "ogg", "flac"};
    public static final String[] videoExtensions = new String[]{"mp4", "3gp", "avi", "mov", "mkv", "rmvb", "rm", "wmv", "flv", "mpeg", "mpg"};
    /** Files that are not sent or opened: programs and scripts that could run on a computer. */
    public static final String[] blockExtensions = new String[]{"exe", "bat", "cmd", "com", "scr", "vbs", "msi", "js", "jar"};
    private static final String[] documentExtensions = new String[]{"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "et", "dps", "csv"};

    private static boolean in(String[] list, String ext) {
        if (ext == null) {
            return false;
        }
        String lower = ext.toLowerCase(Locale.US);
        for (String item : list) {
            if (item.equals(lower)) {
                return true;
            }
        }
        return false;
    }

    public static String getExtension(String path) {
        return FileUtil3.getExtension(path);
    }

    public static String getFileExtension(String path) {
        return FileUtil3.getExtension(path);
    }

    public static String formatFileSize(long size) {
        return FileUtil3.formatFileSize(size);
    }

    /** The chat layout of a cloud file: 0 image, 1 video, 2 music, 3 document, -1 any other. */
    public static int getFileTypeIndex(String extension) {
        if (in(imageExtensions, extension)) {
            return 0;
        } else if (in(videoExtensions, extension)) {
            return 1;
        } else if (in(musicExtensions, extension)) {
            return 2;
        } else if (in(documentExtensions, extension)) {
            return 3;
        }
        return -1;
    }

    /** The downloaded copy of a cloud file, or null when it is not on the device. */
    public static String getLocalPath(CloudFile cloudFile) {
        if (cloudFile == null || TextUtils.isEmpty(cloudFile.fileLocal)) {
            return null;
        }
        return new File(cloudFile.fileLocal).isFile() ? cloudFile.fileLocal : null;
    }

    /** Whether the phone shows this kind of content itself: images, videos, sound and text. */
    public static boolean isSupportedType(String mime) {
        if (TextUtils.isEmpty(mime)) {
            return false;
        }
        return mime.startsWith("image/") || mime.startsWith("video/") || mime.startsWith("audio/")
                || mime.startsWith("text/");
    }

    public static boolean isSupportedByApp(String extension) {
        return isSupportedType(FileUtil3.getMimeType("file." + extension));
    }

    /** Viewing the file as mime. */
    public static Intent buildOpenIntent(Context context, String path, String mime, String extension) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), TextUtils.isEmpty(mime) ? ANY_TYPE : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Viewing the file with any app that takes files. */
    public static Intent buildDefaultIntent(Context context, String path) {
        return buildOpenIntent(context, path, ANY_TYPE, null);
    }

    /** Viewing the file as the mime type of its extension. */
    public static Intent getOpenFileIntent(Context context, String path) {
        String mime = FileUtil3.getMimeType(path);
        return buildOpenIntent(context, path, mime, FileUtil3.getExtension(path));
    }

    /** Starts the intent; without an app for it a toast says so. */
    public static void startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.w(TAG, "no app for " + intent);
            ToastUtil.showToast(com.baidu.hi.R.string.no_app_to_open_file);
        }
    }

    public static void startIntent(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    /**
     * Opens the file with the app for its type. The share file and the chat message it came in
     * go with it for the caller's records; opening needs only the path and type.
     */
    public static void openFile(Context context, String path, String fileName, String contentType,
                                FileShareInfo file, Object chatInformation) {
        String mime = contentType != null && contentType.contains("/") ? contentType
                : FileUtil3.getMimeType(fileName);
        LogUtil.d(TAG, "open " + fileName + " as " + mime);
        startActivitySafely(context, buildOpenIntent(context, path, mime, FileUtil3.getExtension(fileName)));
    }

    /** The file's path in the folder: dir + name + "." + extension (no dot without one). */
    public static String buildFilePath(String dir, String name, String extension) {
        String folder = dir == null ? "" : (dir.endsWith("/") || dir.isEmpty() ? dir : dir + "/");
        return folder + name + (TextUtils.isEmpty(extension) ? "" : "." + extension);
    }
}
