// Stand-in for the wallet SDK's copy helper (com.baidu.apollon.utils.FileCopyUtils).
package com.baidu.apollon.utils;

import java.io.IOException;
import java.io.Reader;

public class FileCopyUtils {

    /** Reads the reader to its end. */
    public static String copyToString(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }
}
