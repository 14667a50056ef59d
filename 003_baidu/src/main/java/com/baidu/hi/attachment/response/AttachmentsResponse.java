/*
 * Splits a raw reply into a fixed 36-byte header and a body. parse reads the header fields in wire
 * order, reading and discarding the fields it does not keep. It then copies everything after the
 * header into body. The typed parse methods of the subclasses wrap that body and decode it
 * further.
 */
package com.baidu.hi.attachment.response;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AttachmentsResponse {

    short version;
    public short serverType;
    short checkByte;
    int sourceId;
    long uid;
    int busyFlag;
    int speedLimit;

    byte[] body;

    public static AttachmentsResponse parse(byte[] bytes) {
        AttachmentsResponse response = new AttachmentsResponse();
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            response.version = MiscUtils.readShort(dis);
            response.serverType = MiscUtils.readShort(dis);
            response.checkByte = MiscUtils.readShort(dis);
            // unused header field
            MiscUtils.readShort(dis);
            response.sourceId = MiscUtils.readInt(dis);
            // unused header field
            MiscUtils.readInt(dis);
            response.busyFlag = MiscUtils.readInt(dis);
            response.speedLimit = MiscUtils.readInt(dis);
            response.uid = MiscUtils.readLong(dis);
            // skip unused bytes
            dis.read(new byte[4]);
            // 36 is the sum of the header reads above: four shorts (8 bytes), four ints (16), one
            // long (8) and four skipped bytes. For a 50-byte reply this gives a 14-byte body.
            // Math.max prevents a negative array size when the input is shorter than the header.
            response.body = new byte[Math.max(0, bytes.length - 36)];
            dis.read(response.body);

        } catch (IOException e) {
            LogUtil.e("AttachmentsResponse", "createAttachmentsResponse", e);
            // If the read failed before the body was allocated, an empty array is set. This gives
            // the subclass parse methods a non-null body to wrap after an IOException.
            if (response.body == null) {
                response.body = new byte[0];
            }
        }finally {
            try {
                dis.close();
            } catch (IOException e) {
                LogUtil.e("AttachmentsResponse", "finally createAttachmentsResponse", e);
            }
        }

        return response;
    }
}
