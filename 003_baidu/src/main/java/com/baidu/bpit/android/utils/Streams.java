/*
 * Drains an `InputStream` into a byte array in 4096-byte chunks until `read` returns -1. The
 * stream is always closed afterwards, so callers must not reuse it. An `IOException` yields null,
 * while a null stream throws `NullPointerException` from `read` rather than returning null.
 */
package com.baidu.bpit.android.utils;

import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Streams {

    @Nullable
    public static byte[] byteArrayFromInputStream(InputStream inputStream) {
        byte[] data = new byte[4096];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] ret = null;
        try {
            int nRead;
            while ((nRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            ret = buffer.toByteArray();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioex) {
                }
            }
        }
        return ret;
    }

}
