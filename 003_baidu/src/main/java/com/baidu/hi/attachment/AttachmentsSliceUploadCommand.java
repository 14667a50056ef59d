/*
 * Encodes one slice of an attachment upload, with command id 41. The body starts with a fixed
 * block holding the session id, sequence numbers, type and encryption bytes, range values and a
 * close flag, and the slice's raw data follows it. It also decides the header's encryption flag
 * through needsHeaderEncryption(), which the inherited encode() reads.
 */
package com.baidu.hi.attachment;

import com.baidu.hi.attachment.model.AttachmentSlice;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.ByteUtil;
import com.example.audiomessage.AudioMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * byte[]  content
 * uint64  session_id
 * uint32  lastseq
 * uint16  current_seq
 * uint8   type
 * uint8   encrypt
 * uint32  range_start
 * uint32  range_end
 * uint8   close_flag
 * byte[12]    fill
 */
public class AttachmentsSliceUploadCommand extends AttachmentsBaseCommand {

    private final AttachmentSlice params;

    public AttachmentsSliceUploadCommand(final AttachmentSlice params) {
        super((short) 1, (short) 41, params.attachment.fromId, params.attachment.toId, 0, 10 * 1024);
        this.params = params;
    }

    @Override
    public String getClassName() {
        return AttachmentsSliceUploadCommand.class.getSimpleName();
    }

    @Override
    public String describe() {
        // super.describe() already holds a type= entry with the class name, so the result has two
        // type fields: first the class name, then typeFlag.
        return super.describe() + ", type=" + params.attachment.typeFlag
                + ", session=" + params.attachment.sessionId
                + ", seq=(" + params.attachment.seq + "," + params.seg + ")";
    }

    @Override
    public byte[] encodeBody() {
        ByteArrayOutputStream bytesStream = null;
        DataOutputStream dataStream = null;
        try {
            bytesStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(bytesStream);

            dataStream.write(MiscUtils.longToBytes(params.attachment.sessionId));
            dataStream.write(MiscUtils.intToBytes(params.attachment.seq));
            dataStream.write(ByteUtil.shortToBytes(params.seg));
            dataStream.write(params.attachment.typeFlag);
            dataStream.write(params.attachment.optFlag); // encrypted
            dataStream.write(MiscUtils.intToBytes(params.position)); // range_start
            dataStream.write(MiscUtils.intToBytes(params.size)); // range_end
            // The close flag is 1 when this slice ends the transfer and 0 otherwise.
            dataStream.write((byte) ((params.isEnd ? 1 : 0) & 0xFF)); // close_flag
            dataStream.write(new byte[12]); // fill
            // The slice data follows the twelve fill bytes, and no length field for it is written
            // here.
            dataStream.write(params.data);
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

    @Override
    protected boolean needsHeaderEncryption() {
        // The header flag stays off when the attachment matches its format header or when
        // AudioMessage.FORMAT is ".amr". The second test is static, so it applies to every slice.
        // A null attachment, or a case where neither test matches, returns true, and encode() then
        // sets realVersion to 1.
        if (params.attachment != null
                && (
                params.attachment.matchesFormatHeader() || ".amr".equals(AudioMessage.FORMAT)
        )
                ) {
            return false;
        }
        return true;
    }
}
