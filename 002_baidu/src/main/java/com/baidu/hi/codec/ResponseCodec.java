/*
 * Symmetric pair over GzipUtil: encode turns request text into gzip bytes, and decode inflates
 * response bytes back to UTF-8 text. A null input comes back as null in both directions.
 */
package com.baidu.hi.codec;

import com.baidu.hi.encoding.GzipUtil;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 登录优化请求/返回的编码：UTF-8 文本经 GZip 压缩（Base64 由调用方另做）.
 */
public final class ResponseCodec {

    private ResponseCodec() {
    }

    public static byte[] encode(String request) {
        if (request == null) {
            return null;
        }
        // compress also returns null when writing fails, so a non-null request can still give
        // null.
        return GzipUtil.compress(request.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * @throws IOException 数据不是 gzip 格式
     */
    public static String decode(byte[] response) throws IOException {
        if (response == null) {
            return null;
        }
        return GzipUtil.decompressToString(response);
    }
}
