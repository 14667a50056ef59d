/*
 * Encodes the upload-cancel packet, with command id 45, whose body is only the transfer's session
 * id followed by its sequence number. The inherited encode() builds the header from the same
 * transfer's sender and destination ids.
 */
package com.baidu.hi.attachment;

import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.utils.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * byte[]  content
 * uint64  session_id
 * uint32  lastseq
 */
public class AttachmentsUploadCancelCommand extends AttachmentsBaseCommand {

    private final AttachmentTransfer params;

    public AttachmentsUploadCancelCommand(final AttachmentTransfer params) {
        // Uses the same header settings as the other attachment commands: version 1, no custom
        // flags and a 10240-byte payload limit.
        super((short) 1, (short) 45,
                params.fromId, params.toId, 0, 10 * 1024);
        this.params = params;
    }

    @Override
    public String getClassName() {
        return AttachmentsUploadCancelCommand.class.getSimpleName();
    }

    @Override
    public byte[] encodeBody() {
        ByteArrayOutputStream bytesStream = null;
        DataOutputStream dataStream = null;
        try {
            bytesStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(bytesStream);
            // sessionId
            dataStream.write(MiscUtils.longToBytes(params.sessionId));
            // seq
            dataStream.write(MiscUtils.intToBytes(params.seq));
            // Flushing pushes any buffered bytes into bytesStream before its contents are copied
            // out.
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
        // Reached only after an IOException, so callers receive null instead of a body.
        return null;
    }
}
