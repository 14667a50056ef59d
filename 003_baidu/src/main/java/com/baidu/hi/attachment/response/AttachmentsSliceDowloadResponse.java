/*
 * Decodes one downloaded file slice from the body of a generic reply. parse first copies the
 * header fields. It then reads a session id, a 16-byte MD5 shown as lowercase hex, a file id,
 * status, flags, offset, slice length and total size. After skipping 12 bytes, it copies len bytes
 * of slice data. An IOException is logged and the partly filled object is still returned, so data
 * stays null if the failure came before it was allocated.
 */
package com.baidu.hi.attachment.response;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AttachmentsSliceDowloadResponse extends AttachmentsResponse{

    private long sessionId;

    public String md5;

    private long fid;

    public short status;

    public int flags;

    public int offset;

    public int len;

    public int size;

    public byte[] data;

    /**
     * Copies only the header fields from the generic reply. parse reads the body from the source
     * directly.
     */
    private AttachmentsSliceDowloadResponse(AttachmentsResponse attachmentsResponse){
        this.version = attachmentsResponse.version;
        this.serverType = attachmentsResponse.serverType;
        this.checkByte = attachmentsResponse.checkByte;
        this.sourceId = attachmentsResponse.sourceId;
        this.uid = attachmentsResponse.uid;
        this.busyFlag = attachmentsResponse.busyFlag;
        this.speedLimit = attachmentsResponse.speedLimit;
    }

    /**
     * Renders each byte as two lowercase hex digits, padding values below 0x10 with a leading 0,
     * so {0x0A, 0xFF} becomes "0aff". A null or zero-length array returns null.
     */
    private static String bytesToHexString(byte[] src) {
        final StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte singleByte : src) {
            // Masking with 0xFF maps the signed byte to 0..255, so -1 prints as "ff" rather than
            // "ffffffff".
            final int temp = singleByte & 0xFF;
            final String tempStr = Integer.toHexString(temp);
            if (tempStr.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(tempStr);
        }
        return stringBuilder.toString();
    }

    public static AttachmentsSliceDowloadResponse parse(AttachmentsResponse attachmentsResponse) {
        if (attachmentsResponse == null) {
            return null;
        }
        AttachmentsSliceDowloadResponse response = new AttachmentsSliceDowloadResponse(attachmentsResponse);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(attachmentsResponse.body));
        try {
            response.sessionId = MiscUtils.readLong(dis);
            byte[] md5 = new byte[16];
            dis.read(md5);
            response.md5 = bytesToHexString(md5);
            response.fid = MiscUtils.readLong(dis);
            response.status = MiscUtils.readShort(dis);
            // The value is read as a short and widened into the int field, so its sign is kept.
            response.flags = MiscUtils.readShort(dis);
            response.offset = MiscUtils.readInt(dis);
            response.len = MiscUtils.readInt(dis);
            response.size = MiscUtils.readInt(dis);
            // skip unused bytes
            dis.read(new byte[12]);
            // Checks len against the bytes still unread before allocating, so a corrupt length
            // cannot produce a negative or oversized array. For example, len 4096 with 1000 bytes
            // left throws here, data stays null and the catch logs the error.
            if (response.len < 0 || response.len > dis.available()) {
                throw new IOException("invalid slice length: " + response.len);
            }
            response.data = new byte[response.len];
            dis.read(response.data);

        } catch (IOException e) {
            LogUtil.e("AttachmentsSliceDowloadResponse", "getAttachmentsResponse", e);
        }finally {
            try {
                dis.close();
            } catch (IOException e) {
                LogUtil.e("AttachmentsSliceDowloadResponse", "finally getAttachmentsResponse", e);
            }
        }
        return response;
    }

    @Override
    public String toString() {
        return "AttachmentsSliceDowloadResponse{" +
                "sessionId=" + sessionId +
                ", md5='" + md5 + '\'' +
                ", fid=" + fid +
                ", status=" + status +
                '}';
    }
}
