/*
 * Turns a string or byte array into the bytes produced by NetManager's compress routine. The
 * string path first encodes the text to UTF-8, and both paths then meet in compressBytes. Empty,
 * null or unencodable input yields an empty array, never null.
 */
package com.baidu.hi.http;

import android.text.TextUtils;

import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class DataEncryptor {

    /**
     * 对字符串进行加密，先编码成utf-8的格式.
     *
     * @param input 待加密字符串
     * @return 加密后的字节数组
     */
    public static byte[] encrypt(String input) {
        return encryptString(input);
    }

    /**
     * 对字符串进行加密.
     *
     * @param input 待加密字符串
     * @return 加密后的字节数组
     */
    private static byte[] encryptString(String input) {

        if (TextUtils.isEmpty(input)) {
            return new byte[0];
        }

        Charset cs = Charset.forName("UTF-8");
        byte[] ret;

        CharsetEncoder ec = cs.newEncoder();
        // A string the UTF-8 encoder rejects is logged and answered with an empty array, the same
        // result as empty input.
        if (!ec.canEncode(input)) {
            LogUtil.e("coprLogic", "encryptData: cannot encode string: " + input);
            return new byte[0];
        }

        ByteBuffer b = cs.encode(CharBuffer.wrap(input));
        // The encoded bytes end at the buffer's limit, and the backing array may be larger, so
        // exactly limit bytes are copied out.
        ret = new byte[b.limit()];
        b.get(ret, 0, ret.length);
        return compressBytes(ret);
    }

    public static byte[] encryptBytes(byte[] dataBytes){
        return compressBytes(dataBytes);
    }

    private static byte[] compressBytes(final byte[] dataBytes) {
        if (dataBytes == null || dataBytes.length == 0) {
            return new byte[0];
        }

        // The output buffer is twice the input size, so 3 input bytes get a 6-byte buffer;
        // compress returns how many bytes it wrote.
        byte[] outBytes = new byte[2*dataBytes.length];
        int lenCompress = NetManager.getInstance().compress(dataBytes,outBytes,0,0);
        // Only the reported count is kept, trimming the unused tail of the doubled buffer.
        byte[] result = new byte[lenCompress];

        System.arraycopy(outBytes,0,result,0,lenCompress);
        return result;
    }

}
