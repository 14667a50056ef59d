/*
 * Looks the extension up in MimeTypeMap after lowering its case with Locale.US; a null or unknown
 * extension gives null.
 */
package com.baidu.hi.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The mime type of a file extension.
 */
public class MimeTypeUtil {

    public static String getMimeType(String extension) {
        return extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }
}
