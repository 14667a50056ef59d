/*
 * closeQuietly closes a resource and logs any exception instead of throwing it. toString reads an
 * entire stream as text in the given charset and then closes the reader and the writer.
 */
package com.baidu.hi.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class StreamUtil {
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            LogUtil.e("", "Exception", e);
        }
    }

    public static String toString(InputStream input, String encode) throws IOException {
        InputStreamReader in = null;
        StringWriter writer = null;
        try {
            char[] buffer = new char[1024 * 4];
            writer = new StringWriter();
            in = new InputStreamReader(input, encode);
            // Reads 4096 characters at a time until read returns -1, so 10000 characters take
            // three reads. An unsupported encoding throws before the loop, with in still null.
            for (int n; (n = in.read(buffer)) != -1; )
                writer.write(buffer, 0, n);
            return writer.toString();
        } finally {
            // Closing the reader also closes the wrapped input stream.
            closeQuietly(in);
            closeQuietly(writer);
        }
    }
}
