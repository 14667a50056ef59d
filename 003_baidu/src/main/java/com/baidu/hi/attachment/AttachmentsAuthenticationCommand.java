/*
 * Builds the body of the file-service authentication packet: the session id, the upload time, a
 * realtime flag byte and twelve zero bytes, in the order given by the class comment. The header
 * comes separately from the inherited encode(), so a sender needs both byte arrays.
 */
package com.baidu.hi.attachment;

import com.baidu.hi.attachment.model.AttachmentHeader;
import com.baidu.hi.utils.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 文件服务认证包命令
 *
 *  byte[]  content 包体内容
 *  uint64  auth    认证的session_id
 *  uint32  time    上传时间
 *  boolean lang    是否使用实时协议传输文件内容
 *  byte[]  fill    12个字节的保留空间
 */
public class AttachmentsAuthenticationCommand extends AttachmentsBaseCommand {

    private final AttachmentHeader params;

    public AttachmentsAuthenticationCommand(final AttachmentHeader params) {
        // Command id 6 at version 1, with no custom flags and a 10 * 1024 = 10240 payload ceiling
        // passed to the header.
        super((short) 1, (short) 6, params.fromId, params.toId, 0, 10 * 1024);
        this.params = params;
    }

    @Override
    public String getClassName() {
        return AttachmentsAuthenticationCommand.class.getSimpleName();
    }

    @Override
    public byte[] encodeBody() {
        ByteArrayOutputStream bytesStream = null;
        DataOutputStream dataStream = null;
        try {
            bytesStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(bytesStream);
            dataStream.write(MiscUtils.longToBytes(params.sessionId));
            // uploadTime is narrowed to int by the cast so that it fits the uint32 slot of the
            // layout.
            dataStream.write(MiscUtils.intToBytes((int) params.uploadTime));
            dataStream.write(
                    (byte) ((params.isRealtime ? 1 : 0) & 0xFF)
            );
            dataStream.write(new byte[12]); // fill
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
        // Reached only after an IOException, so callers get null instead of a body and must check
        // for it.
        return null;
    }
}
