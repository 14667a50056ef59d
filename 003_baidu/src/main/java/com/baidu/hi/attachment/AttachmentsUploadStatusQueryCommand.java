/*
 * Encodes the upload status query, with command id 43, which names a transfer by its session id
 * and sequence number. The body matches the cancel command byte for byte, and only the command id
 * in the header tells the two apart.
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
public class AttachmentsUploadStatusQueryCommand extends AttachmentsBaseCommand {

    private final AttachmentTransfer params;

    public AttachmentsUploadStatusQueryCommand(final AttachmentTransfer params) {
        // Version 1, no custom flags and a 10 * 1024-byte payload limit, with sender and
        // destination taken from the transfer.
        super((short) 1, (short) 43, params.fromId,
                params.toId, 0, 10 * 1024);
        this.params = params;
    }

    @Override
    public String getClassName() {
        return AttachmentsUploadStatusQueryCommand.class.getSimpleName();
    }

    @Override
    public byte[] encodeBody() {
        ByteArrayOutputStream bytesStream = null;
        DataOutputStream dataStream = null;
        try {
            bytesStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(bytesStream);

            dataStream.write(MiscUtils.longToBytes(params.sessionId));
            // seq fills the lastseq slot of the layout.
            dataStream.write(MiscUtils.intToBytes(params.seq));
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
        // Null signals that writing failed, so the caller must check for it before sending.
        return null;
    }
}
