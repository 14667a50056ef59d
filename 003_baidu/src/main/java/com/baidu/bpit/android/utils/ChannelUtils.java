/*
 * Reads an `InputStream` to its end through NIO channels and returns the bytes, or the bytes
 * decoded as UTF-8. `readStreamAsString` builds on `readStreamAsBytes`, and both return null when
 * reading fails.
 */
package com.baidu.bpit.android.utils;

import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class ChannelUtils {

    @Nullable
    public static byte[] readStreamAsBytes(InputStream inputStream) {
        ReadableByteChannel inputChannel = Channels.newChannel(inputStream);
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        WritableByteChannel outputChannel = Channels.newChannel(byteOutputStream);
        ByteBuffer byteBuffer = ByteBuffer.allocate(512);
        try {
            // The loop goes on after end of stream (read gives -1) while the buffer still holds
            // unwritten bytes, so a partial write is drained. A read of 0 with an empty buffer
            // ends the loop as well.
            while (inputChannel.read(byteBuffer) > 0 || byteBuffer.position() > 0) {
                // `flip` exposes the filled bytes for writing, and `compact` keeps any unwritten
                // remainder at the front for the next read.
                byteBuffer.flip();
                outputChannel.write(byteBuffer);
                byteBuffer.compact();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Closing the input channel also closes the caller's stream, even when reading
                // failed.
                inputChannel.close();
            } catch (IOException ignoreCloseException) {
            }
            try {
                outputChannel.close();
            } catch (IOException ignoreCloseException) {
            }
        }
        // Reached only when no `IOException` occurred; an empty stream gives an empty array, not
        // null.
        return byteOutputStream.toByteArray();
    }

    @Nullable
    public static String readStreamAsString(InputStream inputStream) {
        String str = null;
        byte[] data = readStreamAsBytes(inputStream);
        if (data == null) {
            return null;
        }
        try {
            // Stays null only if the UTF-8 charset is reported unsupported.
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

}
