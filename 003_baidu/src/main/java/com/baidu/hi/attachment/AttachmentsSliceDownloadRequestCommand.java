/*
 * Encodes a request for selected segments of a stored attachment, with command id 42. The body
 * carries the session id, the MD5 turned from hex text into raw bytes, the directory file id, a
 * fixed filter value, the segment count and twelve zero bytes. After that comes one start/length
 * pair of shorts per segment. describe() renders the same session and segment list as text.
 */
package com.baidu.hi.attachment;

import com.baidu.hi.attachment.model.AttachmentDownloadRequest;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * byte[]  content
 * uint64  session_id
 * byte[16]    md5
 * uint64  dir_fid
 * uint16  filter_method
 * uint16  segment_count
 * byte[12]    fill
 * ( uint16    seek_start
 * uint16  seek_length ) * segment_count
 */
public class AttachmentsSliceDownloadRequestCommand extends AttachmentsBaseCommand {

    private final AttachmentDownloadRequest params;

    public AttachmentsSliceDownloadRequestCommand(final AttachmentDownloadRequest params) {
        super((short) 1, (short) 42, params.attachment.fromId,
                params.attachment.toId, 0, 10 * 1024);
        this.params = params;
    }

    private byte hexValue(final char hex) {
        // indexOf gives 0 to 15 for lowercase hex digits and -1 for any other character, so
        // callers must lowercase first.
        return (byte) "0123456789abcdef".indexOf(hex);
    }

    private byte[] hexToBytes(final String hex) {
        byte[] binary = null;
        if (hex != null && !hex.isEmpty()) {
            // Lowercasing lets upper-case digits match the lowercase table in hexValue(); the
            // default locale is used for this.
            String lowHex = hex.toLowerCase(Locale.getDefault());
            // Two characters make one byte, so an odd trailing character is dropped, and a null or
            // empty string leaves the result null.
            final int length = lowHex.length() / 2;
            final char[] hexChars = lowHex.toCharArray();
            binary = new byte[length];

            for (int i = 0; i < length; i += 1) {
                // The high nibble comes from the even character and the low nibble from the odd
                // one: "0aff" gives 0x0a and 0xff.
                binary[i] = (byte) ((
                        hexValue(hexChars[i * 2]) << 4
                ) | hexValue(hexChars[i * 2 + 1]));
            }
        }
        return binary;
    }

    @Override
    public String getClassName() {
        return AttachmentsSliceDownloadRequestCommand.class.getSimpleName();
    }

    @Override
    public String describe() {
        StringBuilder totalRange = new StringBuilder(
                "sessionId=" + params.attachment.sessionId
                        + ",count=" + params.segCount + ";range="
        );
        // Each pair prints as start#length followed by 、, including after the last pair: segments
        // {0,10} and {10,5} give "range=0#10、10#5、".
        for (final short[] pair : params.segments) {
            totalRange.append(pair[0]).append("#").append(pair[1]).append("、");
        }
        return totalRange.toString();
    }

    @Override
    public byte[] encodeBody() {
        ByteArrayOutputStream bytesStream = null;
        DataOutputStream dataStream = null;
        try {
            bytesStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(bytesStream);

            dataStream.write(MiscUtils.longToBytes(params.attachment.sessionId));
            dataStream.write(hexToBytes(params.attachment.md5));
            dataStream.write(MiscUtils.longToBytes(params.attachment.fid));
            // The same filter value is sent for every request.
            dataStream.write(ByteUtil.shortToBytes((short) 7680)); // filter_method
            // The count is taken from segCount rather than from the segments array, so the two
            // must agree for the receiver to read the right number of pairs.
            dataStream.write(ByteUtil.shortToBytes(params.segCount));
            dataStream.write(new byte[12]); // fill

            // seek_start & seek_length
            for (final short[] pair : params.segments) {
                dataStream.write(ByteUtil.shortToBytes(pair[0]));
                dataStream.write(ByteUtil.shortToBytes(pair[1]));
            }

            dataStream.flush();
            return bytesStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
                if (bytesStream != null) {
                    bytesStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
