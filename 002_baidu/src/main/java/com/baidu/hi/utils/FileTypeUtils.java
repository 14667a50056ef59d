/*
 * Sorts files into kinds by extension, using fixed lower-case lists that are matched without
 * regard to case. Mime types are turned into extensions through the platform's MimeTypeMap.
 * Opening files and building and starting intents are all passed on to FileOpenUtil. Before that,
 * openFile decides whether its contentType is a mime type or an extension.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.file.fileshare.FShareFile;

import java.io.File;
import java.util.Locale;

/**
 * Kinds of files by extension (the lists FileTypeHelper checks against); opening a file is
 * FileOpenUtil's (the FileProvider's content: address, the document plugins for what they show).
 */
public class FileTypeUtils {

    /** Lower case, without the dot. */
    public static final String[] imageExtensions = new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    public static final String[] musicExtensions = new String[]{"mp3", "amr", "wav", "aac", "m4a", "wma", "ogg", "flac"};
    public static final String[] videoExtensions = new String[]{"mp4", "3gp", "avi", "mov", "mkv", "rmvb", "rm", "wmv", "flv", "mpeg", "mpg"};
    /** Files that are not sent or opened: programs and scripts that could run on a computer. */
    public static final String[] blockExtensions = new String[]{"exe", "bat", "cmd", "com", "scr", "vbs", "msi", "js", "jar"};
    private static final String[] documentExtensions = new String[]{"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "et", "dps", "csv"};

    /**
     * Only the extension is lower-cased, so the lists must stay lower case; null is in no list.
     */
    private static boolean in(String[] list, String ext) {
        if (ext == null) {
            return false;
        }
        // Locale.US turns "JPG" into "jpg" whatever the device's language.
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
        // The lists are checked in this order and share no entry. So "png" gives 0, "MOV" gives 1,
        // "mp3" gives 2, "pdf" gives 3, and "zip" or null gives -1.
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
        // A recorded path whose file is gone, or that is a folder, also gives null.
        return new File(cloudFile.fileLocal).isFile() ? cloudFile.fileLocal : null;
    }

    /** Whether a file of this mime type opens through openFile (FileOpenUtil.isPreviewableType). */
    public static boolean isSupportedType(String mime) {
        // "application/pdf" becomes "pdf" and is then checked; a mime type that MimeTypeMap
        // doesn't know gives null and so false.
        return !TextUtils.isEmpty(mime)
                && isSupportedByApp(MimeTypeMap.getSingleton().getExtensionFromMimeType(mime));
    }

    public static boolean isSupportedByApp(String extension) {
        // The extension is lower-cased first, so "PDF" and "pdf" give the same answer.
        return extension != null && FileOpenUtil.isPreviewableType(extension.toLowerCase(Locale.US));
    }

    public static Intent buildOpenIntent(Context context, String path, String mime, String extension) {
        return FileOpenUtil.getIntentByMimeType(context, path, mime, extension);
    }

    public static Intent buildDefaultIntent(Context context, String path) {
        return FileOpenUtil.getViewIntent(context, path);
    }

    public static Intent getOpenFileIntent(Context context, String path) {
        return FileOpenUtil.getOpenIntent(context, path);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        FileOpenUtil.startIntentSafely(context, intent);
    }

    public static void startIntent(Context context, Intent intent) {
        // Makes the same FileOpenUtil call as the method above.
        FileOpenUtil.startIntentSafely(context, intent);
    }

    /**
     * Opens the file as FileOpenUtil.openShareFile does (the document plugin, or the app the user
     * chose); contentType is the file's extension or its mime type.
     */
    public static void openFile(Context context, String path, String fileName, String contentType,
                                FShareFile file, ChatMessage2 chatInformation) {
        // A "/" marks a mime type, and the extension then comes from fileName. So "image/png" with
        // "a.png" opens as "png", while "pdf" is passed on as it is.
        String extension = contentType != null && contentType.contains("/")
                ? FileUtil3.getExtension(fileName) : contentType;
        FileOpenUtil.openShareFile(context, path, fileName, extension, file, chatInformation);
    }

    /** The file's path in the folder: dir + name + "." + extension (no dot without one). */
    public static String buildFilePath(String dir, String name, String extension) {
        // A "/" is added only when dir doesn't end with one, and a null or empty dir gives no
        // folder. "/d", "a", "txt" gives "/d/a.txt"; "/d/", "a", "" gives "/d/a".
        String folder = dir == null ? "" : (dir.endsWith("/") || dir.isEmpty() ? dir : dir + "/");
        return folder + name + (TextUtils.isEmpty(extension) ? "" : "." + extension);
    }
}
