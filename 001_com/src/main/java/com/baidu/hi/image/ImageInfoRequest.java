/*
 * Holds one image-upload request and encodes it into byte payloads for several layouts.
 * encodeHeader and getBytes give the md5/position/length header, with getBytes adding one padding
 * byte. encodeSession gives the session id, sqid and extra. encodeBody gives either the newer
 * whole-image body or the older per-chunk body. The md5 hex string is packed into 16 raw bytes by
 * hexStringToBytes before every write that uses it. Every constructor except the session one ends
 * in ImageInfoRequest(short), which sizes reserve from the command id before any encoder runs.
 */
package com.baidu.hi.image;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 上传图片的 请求Entity
 */
public class ImageInfoRequest {
    private int sqid;
    private int extra;
    long sessionId;
    short seqN;
    private short count;

    private int size;
    public String md5;

    /**
     * position and length stay 0 unless the older-protocol constructor sets them; they are written
     * as the chunk offset and chunk length by encodeHeader, getBytes and the old body.
     */
    private int position = 0;
    public int length = 0;
    /**
     * The references are final but the contents are not: end[0] becomes 1 for the last chunk, and
     * official, original, padding and end are public, so callers can change their bytes.
     */
    public final byte[] official = new byte[1];
    private final short reserved = 0;
    public final byte[] original = new byte[]{0};
    /**
     * Holds 12 bytes for command 3 and 8 otherwise. It stays null after the session-only
     * constructor, but encodeSession never writes it.
     */
    private byte[] reserve;
    /**
     * Set only by the six-argument constructor and written only by encodeBody(true).
     */
    private byte[] fragRange;

    public byte[] padding = new byte[1];
    private final byte[] headerOne = new byte[]{1};
    private final byte[] headerZero = new byte[]{0};
    public final byte[] end = new byte[]{0};

    public ImageInfoRequest(short commandId) {
        switch (commandId) {
            case 3:
                reserve = new byte[12];
                break;
            default:
                reserve = new byte[8];
                // padding already starts at zero, so this assignment leaves its value unchanged.
                padding[0] = 0;
                break;
        }
    }

    /**
     * @param commandId 当前命令字
     * @param md5       md5
     * @param size      原图大小
     * @param count     原图分片个数
     */

    public ImageInfoRequest(short commandId, final String md5, int sqid, int size, short count, byte[] fragRange) {
        this(commandId, md5);
        this.sqid = sqid;
        this.size = size;
        this.count = count;
        this.fragRange = fragRange;
    }

    /**
     * 旧版协议
     *
     * @param commandId 当前命令字
     * @param sessionId 会话id
     * @param md5       md5
     * @param sqid      图片id
     * @param nPos      图片块起始位置
     * @param nLen      图片块长度
     * @param nIsEnd    图片块是否结束
     */
    public ImageInfoRequest(short commandId, long sessionId, String md5, int sqid, short seqN, int nPos, int nLen, boolean nIsEnd) {
        this(commandId, md5);
        this.sessionId = sessionId;
        this.sqid = sqid;
        this.seqN = seqN;

        this.position = nPos;
        this.length = nLen;
        if (nIsEnd) {
            // end defaults to {0}; a 1 here marks the final chunk in the old body layout.
            end[0] = 1;
        }

    }

    public ImageInfoRequest(short commandId, String md5) {
        this(commandId);
        this.md5 = md5;
    }

    /**
     * Skips the command-id constructor, so md5 and reserve stay null; this object is meant for
     * encodeSession, which reads neither.
     */
    public ImageInfoRequest(long sessionId, int sqid, int extra) {
        this.sessionId = sessionId;
        this.sqid = sqid;
        this.extra = extra;
    }

    /**
     * hexs byte char to byte
     *
     * @param src high
     * @param dst low
     */
    private static byte hexPairToByte(byte src, byte dst) {
        // Byte.decode with a "0x" prefix parses one hex digit into 0 to 15; a non-hex character
        // throws NumberFormatException.
        byte high = Byte.decode("0x" + new String(new byte[]{src})).byteValue();
        byte low = Byte.decode("0x" + new String(new byte[]{dst})).byteValue();
        // The shift moves the high digit into the upper four bits. For 'a','b', high 10 becomes
        // (byte)160 = -96, and OR with 11 gives -85, which is the byte 0xAB.
        byte shifted = (byte) (high << 4);
        return (byte) (shifted | low);
    }

    /**
     * 将 md5 十六进制字符串 转换成 byte[16]
     *
     * @return byte[]
     */
    private static byte[] hexStringToBytes(String s) {
        byte[] bs = new byte[16];
        // Only the first 32 characters are read, two per output byte, so "3f..." gives bs[0] =
        // 0x3F. A shorter md5 throws ArrayIndexOutOfBoundsException, and a null md5 throws
        // NullPointerException before anything is written.
        byte[] bytes = s.getBytes();
        for (int i = 0; i < 16; i++) {
            bs[i] = hexPairToByte(bytes[i * 2], bytes[i * 2 + 1]);
        }
        return bs;
    }

    /**
     * The header is the 16 md5 bytes, position, length, the official byte, the reserved short, the
     * original byte and reserve; this is getBytes without the trailing padding byte.
     */
    byte[] encodeHeader() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.write(hexStringToBytes(md5));
            dos.write(ToastUtil.intToBytes(position));
            dos.write(ToastUtil.intToBytes(length));
            dos.write(official);
            dos.write(ToastUtil.shortToBytes(reserved));
            dos.write(original);
            dos.write(reserve);
            dos.flush();

            return bos.toByteArray();
        } catch (IOException e) {
            LogUtil.e("RQSTImageInfo", "", e);
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public byte[] encodeSession() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // Writes only session id, sqid and extra, in that order, so md5 and reserve may be
            // null here.
            dos.write(ToastUtil.longToBytes(sessionId));
            dos.write(ToastUtil.intToBytes(sqid));
            dos.write(ToastUtil.intToBytes(extra));
            dos.flush();

            return bos.toByteArray();
        } catch (IOException e) {
            LogUtil.e("RQSTImageInfo", "", e);
        } finally {
            try {
                dos.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 新版本的 ImageInfoRequest body
     *
     * @param isNew 是否为新版的
     * @return byte[]
     */
    byte[] encodeBody(boolean isNew) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.write(ToastUtil.longToBytes(sessionId));

            // The new layout puts sqid before md5 and follows them with image size and fragment
            // count. The old layout puts md5 first, then sqid, seqN, the bytes 1 and 0, chunk
            // position, length and the end flag.
            if (isNew) {
                dos.write(ToastUtil.intToBytes(sqid));
                dos.write(hexStringToBytes(md5));
                dos.write(ToastUtil.intToBytes(size));
                dos.write(ToastUtil.shortToBytes(count));
            } else {
                dos.write(hexStringToBytes(md5));
                dos.write(ToastUtil.intToBytes(sqid));//4字节
                dos.write(ToastUtil.shortToBytes(seqN));//2字节
                dos.write(headerOne);//1字节
                dos.write(headerZero);//1字节
                dos.write(ToastUtil.intToBytes(position));
                dos.write(ToastUtil.intToBytes(length));
                dos.write(end);
            }
            // Both layouts share this official/reserved/original/reserve section; only what comes
            // before it and the closing field differ.
            dos.write(official);
            dos.write(ToastUtil.shortToBytes(reserved));
            dos.write(original);
            dos.write(reserve);
            // The new body ends with fragRange and the old one with the single padding byte.
            if (isNew) {
                dos.write(fragRange);
            } else {
                dos.write(padding);
            }
            dos.flush();

            return bos.toByteArray();
        } catch (IOException e) {
            LogUtil.e("RQSTImageInfo", "", e);
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取请求的 bytes
     *
     * @return byte[]
     */
    public byte[] getBytes() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.write(hexStringToBytes(md5));
            dos.write(ToastUtil.intToBytes(position));
            dos.write(ToastUtil.intToBytes(length));
            dos.write(official);
            dos.write(ToastUtil.shortToBytes(reserved));
            dos.write(original);
            dos.write(reserve);
            // The padding byte is the only difference from encodeHeader's output.
            dos.write(padding);
            dos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            LogUtil.e("RQSTImageInfo", "", e);
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public String toString() {
        // size is set only by the six-argument constructor. A zero size prints the chunk fields
        // (seqN, position, length, end); any other size prints size, count and fragRange.
        if (size == 0) {
            return "RQSTImageInfo [szImgMD5=" + md5 + ", sessionId=" + sessionId +
                    ", sqid=" + sqid + ", seqN=" + seqN + ", nPos=" + position +
                    ", nLen=" + length + ", isOfficial=" + Arrays.toString(official) +
                    ", gifPixel=" + reserved + ", isOriginal=" + Arrays.toString(original) +
                    ", end = " + Arrays.toString(end) +
                    ", reserve=" + Arrays.toString(reserve) +
                    "]";
        } else {
            return "RQSTImageInfo [sessionId =" + sessionId + ", sqid =" + sqid
                    + ", szImgMD5=" + md5 + ", size=" + size
                    + ", count=" + count + ", isOfficial=" + Arrays.toString(official)
                    + ", gifPixel=" + reserved
                    + ", isOriginal=" + Arrays.toString(original)
                    + ", reserve=" + Arrays.toString(reserve) + ", fragRange=" + Arrays.toString(fragRange) + "]";
        }

    }
}
