/*
 * Plain data record for one outgoing message, with a getter and a setter for each field and no
 * logic of its own. Nothing here checks values, derives one field from another or enforces a
 * range.
 */
package com.baidu.hi.entity;

/**
 * 消息发送记录：消息ID，消息协议类型，消息所在的DataBody，扩展信息，消息发送次数等。
 */
public class SendRecord {
    private long sendId;//消息ID
    /**
     * Set independently of sendId; this class does not check either value for uniqueness.
     */
    private int sendSeqId; //消息SeqId
    private String sendProtocolType;//消息协议类型;
    private String sendDataBody;//消息所在的DataBody;
    /**
     * Kept as an int rather than a boolean, so any integer can be stored here.
     */
    private int sendIsXpType;//是否为xp协议
    private long sendTimestamp;//消息扩展信息Timestamp
    /**
     * Only stored here; nothing in this class increments it, so callers must update it through
     * setSendCount after each send.
     */
    private int sendCount;//消息发送的次数
    private String sendExt1;//扩展1
    private String sendExt2;//扩展2
    private String sendExt3;//扩展3


    public long getSendId() {
        return sendId;
    }

    public int getSendSeqId() {
        return sendSeqId;
    }

    public String getSendProtocolType() {
        return sendProtocolType;
    }

    public String getSendDataBody() {
        return sendDataBody;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public int getSendCount() {
        return sendCount;
    }

    public String getSendExt1() {
        return sendExt1;
    }

    public String getSendExt2() {
        return sendExt2;
    }

    public String getSendExt3() {
        return sendExt3;
    }

    public int getSendIsXpType() {
        return sendIsXpType;
    }

    public void setSendId(long sendId) {
        this.sendId = sendId;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }


    public void setSendIsXpType(int sendIsXpType) {
        this.sendIsXpType = sendIsXpType;
    }

    public void setSendSeqId(int sendSeqId) {
        this.sendSeqId = sendSeqId;
    }

    public void setSendProtocolType(String sendProtocolType) {
        this.sendProtocolType = sendProtocolType;
    }

    public void setSendDataBody(String sendDataBody) {
        this.sendDataBody = sendDataBody;
    }

    public void setSendExt1(String sendExt1) {
        this.sendExt1 = sendExt1;
    }

    public void setSendExt2(String sendExt2) {
        this.sendExt2 = sendExt2;
    }

    public void setSendExt3(String sendExt3) {
        this.sendExt3 = sendExt3;
    }

    @Override
    public String toString() {
        // Builds a one-line summary for logging that includes every field except sendExt2 and
        // sendExt3.
        return " sendId = " + sendId + ", sendSeqId = " + sendSeqId + ", sendProtocolType = " + sendProtocolType +
                ", sendDataBody = " + sendDataBody + ", sendIsXpType = " + sendIsXpType + ", sendTimestamp = " + sendTimestamp
                + ", sendCount = " + sendCount + ", sendExt1 = " + sendExt1;
    }
}
