/*
 * Finds a file's type from its name or extension through FileUtil3, or an image's format from the
 * file's content.
 */
package com.baidu.hi.utils;

import com.baidu.hi.file.bos.FILE_TYPE;

import java.io.File;

/**
 * The kind of a file: from its extension (or name) as FILE_TYPE and its code, or, for an image,
 * the format its bytes are in.
 */
public class FileTypeUtil {

    private static String extensionOf(String nameOrExtension) {
        String ext = FileUtil3.getExtension(nameOrExtension);
        // When FileUtil3 returns null, the argument itself is looked up as an extension.
        return ext == null ? nameOrExtension : ext;
    }

    public static FILE_TYPE getFileType(String nameOrExtension) {
        return FileUtil3.typeOf(extensionOf(nameOrExtension));
    }

    /** An image file's format read from its header, such as "gif" or "jpg"; "" for other files. */
    public static String getFileType(File file) {
        // A null file gives "" without anything being read.
        return file == null ? "" : FileUtil3.getImageFormat(file.getPath());
    }

    public static int getFileTypeCode(String fileName) {
        // Returns the code of the FILE_TYPE that getFileType(String) finds.
        return getFileType(fileName).getCode();
    }

    public static String getExtension(String path) {
        return FileUtil3.getExtension(path);
    }

    public static String getFileExtension(String path) {
        return FileUtil3.getExtension(path);
    }
}
