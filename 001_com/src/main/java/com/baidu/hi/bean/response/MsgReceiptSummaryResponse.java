/*
 * Carries a read-receipt summary. Its unread count and message ids come from the s_msgid2,
 * s_basemsgid and unread_count headers rather than from the XML body, which is only copied.
 */
package com.baidu.hi.bean.response;

public class MsgReceiptSummaryResponse extends BaseResponse {

    public final int unReadCount;

    public final long msgId2;

    public final long sBaseMsgId;

    public MsgReceiptSummaryResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        msgId2 = response.getLongHeader("s_msgid2");
        sBaseMsgId = response.getLongHeader("s_basemsgid");
        unReadCount = response.getIntHeader("unread_count");
        this.xml = response.xml;
    }

    /**
     * Lists the copied header fields and the raw xml. The three header values read in the
     * constructor are not included.
     */
    @Override
    public String toString() {
        return "[ superCommand=" + superCommand + ", command=" + command + ", type=" + type +
                ", version=" + version + ", seq=" + seq + ", contentLength=" + contentLength +
                ", contentType=" + contentType + ", code=" + statusCode + ", xml=" + xml;
    }
}
