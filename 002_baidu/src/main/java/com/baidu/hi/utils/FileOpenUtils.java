/*
 * Gives the media kind and download path of shared files and opens them. Kinds and opening both go
 * through FileTypeUtils, whose index numbers getMediaType turns into its own three codes.
 */
package com.baidu.hi.utils;

import android.content.Context;

import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;

/**
 * Opening downloaded files and attachments through FileTypeUtils, which hands on to FileOpenUtil.
 */
public class FileOpenUtils {
    /** getMediaType's answers. */
    private static final int MEDIA_OTHER = 0;
    private static final int MEDIA_IMAGE = 1;
    private static final int MEDIA_VIDEO = 2;

    public static String getFileExtension(String path) {
        return FileUtil3.getExtension(path);
    }

    /** 1 for an image, 2 for a video, 0 for anything else. */
    public static int getMediaType(String extension) {
        // FileTypeUtils index 0 (image) becomes 1 and index 1 (video) becomes 2. Music (2),
        // documents (3) and unknown (-1) all become 0. For example, "MP4" gives index 1 and so 2.
        switch (FileTypeUtils.getFileTypeIndex(extension)) {
            case 0:
                return MEDIA_IMAGE;
            case 1:
                return MEDIA_VIDEO;
            default:
                return MEDIA_OTHER;
        }
    }

    public static boolean isSupportedType(String extension) {
        // isSupported and isOpenable give the same answer as this method.
        return FileTypeUtils.isSupportedByApp(extension);
    }

    public static boolean isSupported(String extension) {
        return FileTypeUtils.isSupportedByApp(extension);
    }

    public static boolean isOpenable(String extension) {
        return FileTypeUtils.isSupportedByApp(extension);
    }

    /** Where a web app's file is downloaded to: a folder per app, the file named by its id. */
    public static String getDownloadPath(String appId, String fileId) {
        // No separator is put between FILE_DOWNLOAD_DIR and appId; appId "a1" and fileId "f9" give
        // FILE_DOWNLOAD_DIR + "a1/f9".
        return Constant.FILE_DOWNLOAD_DIR + appId + "/" + fileId;
    }

    public static void openFile(Context context, String path, String fileName, String extension,
                                FShareFile file, ChatMessage2 chatInformation) {
        // extension may also be a mime type; FileTypeUtils.openFile then takes the extension from
        // fileName.
        FileTypeUtils.openFile(context, path, fileName, extension, file, chatInformation);
    }
}
