/*
 * Decodes thumbnail-info reply bodies in two layouts: a plain one, and one that starts with a
 * session id, a sequence number and an MD5 digest. Both read two ImageHeader blocks, primary then
 * secondary, in a fixed order from a DataInputStream. On an IOException they log the error and
 * return the partly filled packet. Both streams are closed in finally, and a failure while closing
 * is only logged.
 */
package com.baidu.hi.image;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class ThumbnailInfoResponse {
    public int ret;
    private byte[] reserve = new byte[8];
    public int len;
    long sessionId;
    int sequenceNo;
    String md5;
    short status;
    int pos;
    int dataLen;
    int extra;
    final byte[] reserved = new byte[1];

    ImageHeader primary;
    ImageHeader secondary;

    /**
     * Encodes bytes the same way as ImageInfoResponse.toHex, but upper-cases with the default
     * locale.
     */
    private static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte item : data) {
            String hexStr = Integer.toHexString(item & 0xff);
            if (hexStr.length() == 1) {
                hexStr = '0' + hexStr;
            }
            builder.append(hexStr.toUpperCase(Locale.getDefault()));
        }
        return builder.toString();
    }

    /**
     * Plain layout: an int ret, the two headers, 8 reserved bytes, then len.
     */
    public static ThumbnailInfoResponse parseThumbnailInfo(byte[] raw) {
        ByteArrayInputStream bin = new ByteArrayInputStream(raw);
        DataInputStream in = new DataInputStream(bin);
        ThumbnailInfoResponse packet = new ThumbnailInfoResponse();
        try {
            packet.ret = ToastUtil.readInt(in);
            packet.primary = ImageHeader.read(in);
            packet.secondary = ImageHeader.read(in);
            in.read(packet.reserve);
            packet.len = ToastUtil.readInt(in);
        } catch (IOException e) {
            LogUtil.e("RESPThumbnailInfo", "", e);
        } finally {
            try {
                in.close();
                bin.close();
            } catch (IOException e) {
                LogUtil.e("RESPThumbnailInfo", "", e);
            }
        }
        return packet;
    }

    public static ThumbnailInfoResponse parseThumbnailInfoWithSession(byte[] raw) {
        ByteArrayInputStream bin = new ByteArrayInputStream(raw);
        DataInputStream in = new DataInputStream(bin);
        ThumbnailInfoResponse packet = new ThumbnailInfoResponse();
        // The session layout needs a 12-byte reserve, so it replaces the 8-byte default.
        packet.reserve = new byte[12];
        try {
            packet.sessionId = ToastUtil.readLong(in);
            packet.sequenceNo = ToastUtil.readInt(in);
            byte[] data = new byte[16];
            in.read(data);
            packet.md5 = toHex(data);

            // Here ret is a single signed byte (-128 to 127), not an int as in the plain layout.
            packet.ret = in.readByte();
            packet.status = ToastUtil.readShort(in);
            packet.pos = ToastUtil.readInt(in);
            packet.dataLen = ToastUtil.readInt(in);
            packet.extra = ToastUtil.readInt(in);
            in.read(packet.reserved);
            // The headers come after the fixed fields and the one reserved byte, so this order has
            // to match the reply layout.
            packet.primary = ImageHeader.read(in);
            packet.secondary = ImageHeader.read(in);
            in.read(packet.reserve);
        } catch (IOException e) {
            LogUtil.e("RESPThumbnailInfo", "", e);
        } finally {
            try {
                in.close();
                bin.close();
            } catch (IOException e) {
                LogUtil.e("RESPThumbnailInfo", "", e);
            }
        }
        return packet;
    }

    @Override
    public String toString() {
        // Prints only ret, reserve and len, so the session fields do not appear in logs.
        return "RESPThumbnailInfo [ret=" + ret + ", reserve="
                + Arrays.toString(reserve) + ", len = " + len + "]";
    }
}
