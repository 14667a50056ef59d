/*
 * The reverse of MimeTypeUtil: the extension comes without a leading dot, such as "jpg" for
 * "image/jpeg", and a null or unknown type gives an empty string.
 */
package com.baidu.hi.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The file type (extension) of a mime type; "" when it has none.
 */
public class MimeTypeUtils {

    public static String getTypeByMime(String mimeType) {
        if (mimeType == null) {
            return "";
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
        return ext == null ? "" : ext;
    }
}
