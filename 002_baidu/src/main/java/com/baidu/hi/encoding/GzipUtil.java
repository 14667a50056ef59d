/*
 * Compresses and inflates whole byte arrays in memory with java.util.zip's gzip streams;
 * decompressToString decodes the inflated bytes as UTF-8.
 */
package com.baidu.hi.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZip 压缩与解压.
 */
public final class GzipUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private GzipUtil() {
    }

    /**
     * @return 压缩后的字节；null 输入或压缩失败返回 null
     */
    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // close() finishes the stream and writes the gzip trailer, so the bytes are complete
            // only after it returns.
            gzip.close();
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }

    /**
     * @return 解压后的字节
     * @throws IOException 数据不是 gzip 格式
     */
    public static byte[] decompress(byte[] data) throws IOException {
        // Null data throws NullPointerException. The constructor reads the header, so input that
        // is not gzip throws here, before any read.
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte chunks until -1; a truncated stream throws EOFException, which is
            // an IOException.
            while ((n = gzip.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when a read throws.
            gzip.close();
        }
        return bos.toByteArray();
    }

    /**
     * @return 解压后按 UTF-8 还原的文本
     * @throws IOException 数据不是 gzip 格式
     */
    public static String decompressToString(byte[] data) throws IOException {
        return new String(decompress(data), UTF8);
    }
}
