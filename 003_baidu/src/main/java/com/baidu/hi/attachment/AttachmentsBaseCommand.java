/*
 * Provides the shared packet header for attachment commands. Each subclass passes its version,
 * command id, sender, destination, flags and payload limit to the constructor and supplies its
 * body through encodeBody(). encode() writes the header fields in a fixed order and returns only
 * the header, so the body comes from a separate call. The header's encryption flag comes from
 * needsHeaderEncryption(), which subclasses may override.
 */
package com.baidu.hi.attachment;

import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AttachmentsBaseCommand {
    private final short version;
    private final short commandId;
    /**
     * The constructor fixes this at 0x1000 (4096) for every command, and no constructor argument
     * changes it.
     */
    private final short maxLength;
    /**
     * Holds the last encryption flag computed by encode(), so describe() shows 0 until encode()
     * has run.
     */
    private short realVersion;

    private final long fromId;
    private final long uid;
    private final int flags;
    private final int maxPayloadSize;

    AttachmentsBaseCommand(
            final short version,
            final short cmdId,
            final long fromUserId,
            final long destinationId,
            final int customFlags,
            final int maxPayload
    ) {
        this.version = version;
        this.commandId = cmdId;
        this.fromId = fromUserId;
        this.uid = destinationId;
        this.flags = customFlags;
        this.maxPayloadSize = maxPayload;
        this.maxLength = 0x1000;
    }

    String getClassName() {
        return this.getClass().getName();
    }

    public String describe() {
        return "realVersion=" + realVersion + ", type=" + getClassName();
    }

    public abstract byte[] encodeBody();

    /**
     * 编码包头
     */
    public byte[] encode() {
        // Recomputed on every call so that the flag follows the subclass's current answer: 1 marks
        // the header as needing encryption and 0 does not. Nothing in this method encrypts any
        // bytes.
        realVersion = (short) (needsHeaderEncryption() ? 1 : 0);

        ByteArrayOutputStream bytesStream = null;
        DataOutputStream dataStream = null;
        try {
            bytesStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(bytesStream);

            dataStream.write(ByteUtil.shortToBytes(version));
            dataStream.write(ByteUtil.shortToBytes(commandId));
            dataStream.write(ByteUtil.shortToBytes(maxLength));
            dataStream.write(ByteUtil.shortToBytes(realVersion));
            // The cast keeps only the low 32 bits of the sender id, while uid below is written
            // through longToBytes without a cast.
            dataStream.write(MiscUtils.intToBytes((int) fromId));
            dataStream.write(new byte[4]); // fill
            dataStream.write(MiscUtils.intToBytes(flags));
            dataStream.write(MiscUtils.intToBytes(maxPayloadSize));
            dataStream.write(MiscUtils.longToBytes(uid));
            dataStream.write(new byte[4]); // fill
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
        // Returned only when writing failed, so callers must treat null as no header.
        return null;
    }

    boolean needsHeaderEncryption() {
        return false;
    }
}
