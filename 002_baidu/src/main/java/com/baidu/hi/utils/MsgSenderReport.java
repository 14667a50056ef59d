/*
 * Describes one message-send log entry whose log type, fixed in the constructor, decides its
 * content. With type 6, prepareContent writes a "msg_send" action with the server message id and
 * cast time. With any other type, it writes "send_msg_alarm" with the fail stage and detail. The
 * chat, time, message type, temp flag and send type fields are written for both types. Setters
 * fill the fields beforehand; the alias setters at the end forward to them.
 */
package com.baidu.hi.utils;

import com.baidu.hi.entity.LocalLog;

public class MsgSenderReport extends LocalLog {

    /**
     * 消息发出去的唯一标识。
     */
    private String msgDiffKey;

    /**
     * Written as msg_ctime for both log types; setFollowUidText also stores into it.
     */
    private String msgCtime;

    /**
     * 发布消息iq的时间
     */
    private String castTime;

    /**
     * 发送场景，几种不能发送或者发送失败的场景。
     */
    private int sendType;

    /**
     * Reported as isTemp; setOfflineSupported stores the negation of its argument here.
     */
    private boolean tempMsg;

    /**
     * 消息发送的阶段
     */
    private int failStage;

    /**
     * 消息失败的详细信息
     */
    private String failDetail;

    /**
     * 消息类型
     */
    private int msgType;

    /**
     * 聊天ID
     */
    private long chatId;

    /**
     * 消息id
     */
    private long sBaseMsgId;

    /**
     * 聊天类型
     */
    private int chatType;

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setTempMsg(boolean tempMsg) {
        this.tempMsg = tempMsg;
    }

    public void setFailStage(int failStage) {
        this.failStage = failStage;
    }

    public void setMsgDiffKey(String msgDiffKey) {
        this.msgDiffKey = msgDiffKey;
    }

    public void setMsgCtime(String msgCtime) {
        this.msgCtime = msgCtime;
    }

    public void setCastTime(String castTime) {
        this.castTime = castTime;
    }

    public void setFailDetail(String failDetail) {
        this.failDetail = failDetail;
    }

    /**
     * The type given here selects between the two report layouts in prepareContent.
     */
    public MsgSenderReport(int sendLogType) {
        setLogType(sendLogType);
    }

    @Override
    protected void prepareContent() {
        // Runs the base preparation before this class adds its own head and body fields.
        super.prepareContent();

        if (logType == 6) {
            headObject.put("action", "msg_send");
        } else {
            headObject.put("action", "send_msg_alarm");
        }

        bodyObject.put("chat_id", chatId);
        bodyObject.put("chat_type", chatType);
        bodyObject.put("msg_ctime", msgCtime);
        bodyObject.put("msg_type", msgType);
        bodyObject.put("isTemp", tempMsg);
        bodyObject.put("send_type", sendType);

        // Each type reports only its own fields, so e.g. failStage is never sent for type 6 and
        // castTime never for other types.
        if (logType == 6) {
            bodyObject.put("s_basemsgid", sBaseMsgId);
            bodyObject.put("cast_time", castTime);
        } else {
            bodyObject.put("fail_stage", failStage);
            bodyObject.put("detail", failDetail);
        }
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setsBaseMsgId(long sBaseMsgId) {
        this.sBaseMsgId = sBaseMsgId;
    }

    @Override
    public String toString() {
        return "MsgSenderReport{" +
                "msgDiffKey='" + msgDiffKey + '\'' +
                ", logType=" + logType +
                ", chatId=" + chatId +
                ", chatType=" + chatType +
                ", ctime='" + msgCtime + '\'' +
                ", msgType=" + msgType +
                ", isTempMsg=" + tempMsg +
                ", sendType=" + sendType +
                ", castTime='" + castTime + '\'' +
                ", failStage=" + failStage +
                ", failDetail='" + failDetail + '\'' +
                '}';
    }

    // The setters the message sender calls, each one of the fields above.

    public void setCost(String cost) {
        // Stores into castTime, which is reported as cast_time only for log type 6.
        setCastTime(cost);
    }

    /**
     * Stores into failStage, which is reported only when the log type is not 6.
     */
    public void setFailType(int failType) {
        setFailStage(failType);
    }

    public void setFailMessage(String message) {
        setFailDetail(message);
    }

    public void setMsgKey(String msgKey) {
        setMsgDiffKey(msgKey);
    }

    public void setFollowUidText(String followUidText) {
        setMsgCtime(followUidText);
    }

    public void setReportType(int reportType) {
        setSendType(reportType);
    }

    /** A message the server can't keep for an offline receiver is a temporary one. */
    public void setOfflineSupported(boolean offlineSupported) {
        setTempMsg(!offlineSupported);
    }

    /** The status code stands in for the failure detail when no message was given. */
    public void setErrCode(int errCode) {
        // Only fills an empty detail: with failDetail null, errCode 404 gives "404". A later
        // setFailMessage call overwrites it.
        if (failDetail == null || failDetail.isEmpty()) {
            failDetail = String.valueOf(errCode);
        }
    }
}
