/*
 * Holds a transfer's session, sender, receiver, realtime flag and upload time.
 */
package com.baidu.hi.attachment.model;

public class AttachmentHeader {
    public long sessionId;
    public long fromId;
    public long toId;
    public boolean isRealtime;
    public long uploadTime;
}
