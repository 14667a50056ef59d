/*
 * Decodes an upload status reply from the body of a generic reply. parse first copies the header
 * fields. It then reads a session id, a sequence number, a 16-byte MD5 as lowercase hex, a file
 * id, status, a success count, an error count and a size field. After skipping 8 bytes, it reads
 * successCount pairs of shorts into ranges. An IOException is logged and the object is returned
 * with whatever was read, so ranges may then hold fewer pairs than successCount.
 */
package com.baidu.hi.attachment.response;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AttachmentsUploadStatusQueryResponse extends AttachmentsResponse{

    public long sessionId;

    public int seq;

    public String md5;

    public long fid;

    public short status;

    private short successCount;

    private short errorCount;

    public int compatibleSize;

    /**
     * Each entry is a two-element {start, end} array taken straight from the wire. The list is
     * created empty and never replaced, so callers get an empty list, not null, when no pairs were
     * read.
     */
    public final List<short[]> ranges = new ArrayList<>();

    /**
     * Copies only the header fields; parse reads the body from the source directly.
     */
    private AttachmentsUploadStatusQueryResponse(AttachmentsResponse attachmentsResponse){
        this.version = attachmentsResponse.version;
        this.serverType = attachmentsResponse.serverType;
        this.checkByte = attachmentsResponse.checkByte;
        this.sourceId = attachmentsResponse.sourceId;
        this.uid = attachmentsResponse.uid;
        this.busyFlag = attachmentsResponse.busyFlag;
        this.speedLimit = attachmentsResponse.speedLimit;
    }

    /**
     * Performs the same conversion as the slice download parser: two lowercase hex digits per
     * byte, zero-padded, and null for a null or zero-length array.
     */
    private static String bytesToHexString(byte[] src) {
        final StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte singleByte : src) {
            // Masking with 0xFF keeps negative bytes from printing as eight hex digits.
            final int temp = singleByte & 0xFF;
            final String tempStr = Integer.toHexString(temp);
            if (tempStr.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(tempStr);
        }
        return stringBuilder.toString();
    }

    public static AttachmentsUploadStatusQueryResponse parse(AttachmentsResponse attachmentsResponse) {
        if (attachmentsResponse == null) {
            return null;
        }
        AttachmentsUploadStatusQueryResponse response = new AttachmentsUploadStatusQueryResponse(attachmentsResponse);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(attachmentsResponse.body));
        try {
            response.sessionId = MiscUtils.readLong(dis);
            response.seq = MiscUtils.readInt(dis);
            byte[] md5 = new byte[16];
            dis.read(md5);
            response.md5 = bytesToHexString(md5);
            response.fid = MiscUtils.readLong(dis);
            response.status = MiscUtils.readShort(dis);
            response.successCount = MiscUtils.readShort(dis);
            response.errorCount = MiscUtils.readShort(dis);
            // This is the last fixed field of the body. The 8 bytes skipped next separate it from
            // the variable-length range list.
            response.compatibleSize = MiscUtils.readInt(dis);
            // skip unused bytes
            dis.read(new byte[8]);
            // successCount controls the loop, so a zero or negative count reads no ranges. For
            // example, a count of 2 reads 8 more bytes and adds the pairs {s1, e1} and {s2, e2}.
            for (int i = 0;i < response.successCount;i++){
                final short start = MiscUtils.readShort(dis);
                final short end = MiscUtils.readShort(dis);
                response.ranges.add(new short[]{start,end});
            }

        } catch (IOException e) {
            LogUtil.e("AttachmentsUploadStatusQueryResponse", "getAttachmentsResponse", e);
        }finally {
            try {
                dis.close();
            } catch (IOException e) {
                LogUtil.e("AttachmentsUploadStatusQueryResponse", "finally getAttachmentsResponse", e);
            }
        }
        return response;
    }

    @Override
    public String toString() {
        return "AttachmentsUploadStatusQueryResponse{" +
                "sessionId=" + sessionId +
                ", seq=" + seq +
                ", md5='" + md5 + '\'' +
                ", fid=" + fid +
                ", status=" + status +
                ", successCount=" + successCount +
                ", errorCount=" + errorCount +
                ", compatibleSize=" + compatibleSize +
                '}';
    }
}
