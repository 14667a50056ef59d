/*
 * Decodes image-info reply bodies from raw byte arrays in three layouts: a basic one, one that
 * starts with a session id and sequence number, and one that carries two error codes. Each parser
 * reads its fields in a fixed order from a DataInputStream over the array. On an IOException it
 * logs the error and still returns the packet, with any fields it had not reached left at their
 * defaults, and it closes the stream in every case. buildIndexes works on a packet afterwards: it
 * expands the range pairs stored in data into a short array, using errorCode as the number of
 * pairs.
 */
package com.baidu.hi.image;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ImageInfoResponse {
    public String md5;
    public int result;
    public int pos;
    public int len;
    public long sessionId;
    public int extra;
    private byte[] reserved1 = new byte[1];
    private short reserved2 = 0;
    private final byte[] reserved3 = new byte[1];
    public byte[] data = new byte[1];
    /**
     * Allocated by each parser, 8 bytes in the basic layout and 12 in the other two, so its size
     * marks which layout was read.
     */
    public byte[] reserve;
    /**
     * Its first byte is a flag: ImageTunnel.updateIdleTime extends the read idle time after a
     * version-three send only when it equals 1.
     */
    public final byte[] reserved4 = new byte[1];
    private short errCode;
    public int sequenceNo;
    /**
     * Set by parseImageInfoWithError, and used by buildIndexes as the count of start/end pairs to
     * read.
     */
    short errorCode;
    public short status;

    short[] indexes;

    /**
     * Masks each byte to 0..255 and pads it to two upper-case hex digits, using Locale.US so the
     * result does not depend on the device locale. For example, byte -1 gives "FF" and byte 10
     * gives "0A", so 16 digest bytes become 32 characters.
     */
    private static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte item : data) {
            String hexStr = Integer.toHexString(item & 0xff);
            if (hexStr.length() == 1) {
                hexStr = '0' + hexStr;
            }
            builder.append(hexStr.toUpperCase(Locale.US));
        }
        return builder.toString();
    }

    public static ImageInfoResponse parseImageInfo(byte[] raw) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
        ImageInfoResponse packet = new ImageInfoResponse();
        packet.reserve = new byte[8];
        try {
            byte[] data = new byte[16];
            // The layout starts with 16 bytes that are kept only as their hex text in md5.
            in.read(data);
            packet.md5 = toHex(data);
            packet.result = ToastUtil.readInt(in);
            packet.pos = ToastUtil.readInt(in);
            packet.len = ToastUtil.readInt(in);
            in.read(packet.reserved1);
            packet.reserved2 = ToastUtil.readShort(in);
            in.read(packet.reserved3);
            in.read(packet.reserve);
            // data has length 1 here, so this reads at most one byte of the trailing payload.
            in.read(packet.data);
        } catch (IOException e) {
            LogUtil.e("RESPImageInfo", "", e);
        } finally {
            IoUtils.closeQuietly(in);
        }
        return packet;
    }

    public static ImageInfoResponse parseImageInfoWithSession(byte[] raw) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
        ImageInfoResponse packet = new ImageInfoResponse();
        packet.reserve = new byte[12];
        try {
            // This layout puts the session id and sequence number before the digest, and the error
            // variant below uses the same prefix.
            packet.sessionId = ToastUtil.readLong(in);
            packet.sequenceNo = ToastUtil.readInt(in);
            byte[] data = new byte[16];
            in.read(data);
            packet.md5 = toHex(data);
            // readByte is signed, so result here ranges from -128 to 127, unlike the int result in
            // the basic layout.
            packet.result = in.readByte();
            packet.status = ToastUtil.readShort(in);
            packet.pos = ToastUtil.readInt(in);
            packet.len = ToastUtil.readInt(in);
            packet.extra = ToastUtil.readInt(in);
            in.read(packet.reserved4);
            in.read(packet.reserved1);
            packet.reserved2 = ToastUtil.readShort(in);
            in.read(packet.reserved3);
            in.read(packet.reserve);
        } catch (IOException e) {
            LogUtil.e("RESPImageInfo", "", e);
        } finally {
            IoUtils.closeQuietly(in);
        }
        return packet;
    }

    public static ImageInfoResponse parseImageInfoWithError(byte[] raw) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
        ImageInfoResponse packet = new ImageInfoResponse();
        packet.reserve = new byte[12];
        try {
            packet.sessionId = ToastUtil.readLong(in);
            packet.sequenceNo = ToastUtil.readInt(in);
            byte[] data = new byte[16];
            in.read(data);
            packet.md5 = toHex(data);
            packet.result = in.readByte();
            // After the shared prefix and the one-byte result come two shorts; the second one
            // becomes the range count that buildIndexes uses.
            packet.errCode = ToastUtil.readShort(in);
            packet.errorCode = ToastUtil.readShort(in);
            in.read(packet.reserved1);
            packet.reserved2 = ToastUtil.readShort(in);
            in.read(packet.reserved3);
            in.read(packet.reserve);
        } catch (IOException e) {
            LogUtil.e("RESPImageInfo", "", e);
        } finally {
            IoUtils.closeQuietly(in);
        }
        return packet;
    }

    /**
     * Reads errorCode pairs of ints (start, end inclusive) from data and lists every value in each
     * range. For example, errorCode 2 with pairs (0,2) and (5,5) gives indexes {0, 1, 2, 5}.
     */
    void buildIndexes() {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // A negative count is rejected before it can size the array.
            if (errorCode < 0) {
                throw new IOException("invalid range count: " + errorCode);
            }
            int[] rawIndexes = new int[errorCode * 2];
            for (int i = 0; i < rawIndexes.length; i++) {
                rawIndexes[i] = ToastUtil.readInt(in);
            }
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < rawIndexes.length; i += 2) {
                int index = rawIndexes[i];
                int end = rawIndexes[i + 1];
                // A pair with start above end adds nothing and skips this check. A non-empty range
                // must lie within the short range, and the running total must stay at or below
                // 65536 values, so each value fits the later shortValue cast and the list stays
                // bounded. The size sum is computed in long.
                if (index <= end && (index < Short.MIN_VALUE || end > Short.MAX_VALUE
                        || list.size() + ((long) end - index + 1) > Short.MAX_VALUE - Short.MIN_VALUE + 1)) {
                    throw new IOException("invalid index range: " + index + "-" + end);
                }
                while (index <= end) {
                    list.add(index);
                    index += 1;
                }
            }
            // Reached only when every pair passed. After a failure, indexes keeps its previous
            // value, which is null if it was never built.
            indexes = new short[list.size()];
            for (int i = 0; i < list.size(); i += 1) {
                indexes[i] = list.get(i).shortValue();
            }
        } catch (IOException e) {
            LogUtil.e("RESPImageInfo", "", e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    public String toString() {
        // The log text labels errorCode as errRC and leaves out the session fields.
        return "RESPImageInfo [szImgMD5=" + md5 + ", nResult="
                + result + ", nPos=" + pos + ", nLen=" + len
                + ", errRC = " + errorCode + ", reserve="
                + Arrays.toString(reserve) + ", "
                + "]";
    }
}
