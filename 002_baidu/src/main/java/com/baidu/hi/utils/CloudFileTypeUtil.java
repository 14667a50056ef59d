/*
 * Forwards to FileTypeUtils.getFileTypeIndex, which decides the codes and the result for null or
 * unknown extensions.
 */
package com.baidu.hi.utils;

/**
 * The chat layout of a cloud file by its extension; FileTypeUtils decides it.
 */
public class CloudFileTypeUtil {

    /** 0 image, 1 video, 2 music, 3 document, -1 any other. */
    public static int getType(String extension) {
        return FileTypeUtils.getFileTypeIndex(extension);
    }
}
