/*
 * Answers a file's mime type and size by handing the path unchanged to FileUtil3.
 */
package com.baidu.hi.utils;

/**
 * A file's mime type and size; FileUtil3 does the work.
 */
public class FileInfoUtil {

    public static String getMimeType(String path) {
        return FileUtil3.getMimeType(path);
    }

    public static long getFileSize(String path) {
        return FileUtil3.getFileSize(path);
    }
}
