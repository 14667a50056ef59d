/*
 * Decodes fixed-width big-endian integers and raw byte blocks from a DataInputStream. Each read
 * goes through readFully, so a stream that ends early throws EOFException rather than returning
 * partial data.
 */
package com.baidu.hi.group.applogic;

import java.io.DataInputStream;
import java.io.IOException;

public class ByteStreamReader {

    public static int readInt(DataInputStream inputStream) throws IOException {
        byte[] sizeC = new byte[4];
        inputStream.readFully(sizeC, 0, sizeC.length);
        return bytesToInt(sizeC);
    }

    public static byte[] readBytes(DataInputStream inputStream, int size) throws IOException {
        byte[] bytes = new byte[size];
        inputStream.readFully(bytes, 0, size);
        return bytes;
    }

    // Reads four bytes as an unsigned big-endian value.
    public static long readLong(DataInputStream inputStream) throws IOException {
        byte[] sizeC = new byte[4];
        inputStream.readFully(sizeC, 0, sizeC.length);
        return bytesToLong(sizeC);
    }

    private static long bytesToLong(byte[] b) {
        return 0L + (b[3] & 0xffL) + ((b[2] & 0xffL) << 8) + ((b[1] & 0xffL) << 16) + ((b[0] & 0xffL) << 24);
    }

    private static int bytesToInt(byte[] b) {
        // Combines the bytes most-significant first. The top byte shifted by 24 can set the sign
        // bit, so FF FF FF FF gives -1 here but 4294967295 from bytesToLong.
        return (b[3] & 0xff) + 0 + ((b[2] & 0xff) << 8) + ((b[1] & 0xff) << 16) + ((b[0] & 0xff) << 24);
    }
}
