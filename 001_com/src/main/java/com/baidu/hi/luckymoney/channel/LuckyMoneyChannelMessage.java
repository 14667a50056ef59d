/*
 * Value object for one lucky-money opening: packet id, counts, sender and opener uid/lid, chat,
 * packet type, send time and raw XML. Converting to and from XML is delegated to
 * OpenNotifyResponse. The ownership helpers compare sender and opener uids with the current
 * account uid from AccountManager, read on every call, so results follow whoever is logged in at
 * that moment. buildReceiptType condenses that comparison into 0, 1 or 2.
 */
package com.baidu.hi.luckymoney.channel;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.luckymoney.channel.model.LM_PACKET_TYPE;
import com.baidu.hi.luckymoney.channel.response2.OpenNotifyResponse;

/**
 * 红包通知
 */
public class LuckyMoneyChannelMessage {

    /**
     * 红包唯一id
     */
    private String moneyId;
    /**
     * 剩余个数
     */
    private int remainCount;
    /**
     * 总个数
     */
    private int totalCount;
    /**
     * 打开者uid
     */
    private long openerUid;
    /**
     * 打开者名称
     */
    private String openerLid;
    /**
     * 发起者uid
     */
    private long senderUid;
    /**
     * 发起者名称
     */
    private String senderLid;
    /**
     * 聊天id
     */
    private long chatId;
    /**
     * 聊天类型
     */
    private int chatType;

    /**
     * Holds whatever string was passed to setXml. toXml does not return it; it rebuilds XML from
     * the fields.
     */
    private String xml;

    /**
     * Raw packet type code. isLike interprets it through LM_PACKET_TYPE.parse.
     */
    private int type;

    private long sendTime;//发送时间戳

    private long basementId;

    /**
     * The current account's side of this opening, from buildReceiptType.
     */
    private int receiptType;

    public long getChatId() {
        return chatId;
    }

    /**
     * A static factory whose result, including the result for malformed XML, is whatever
     * OpenNotifyResponse.parseOpenNotify produces.
     */
    public static LuckyMoneyChannelMessage parse(String xml) {
        return OpenNotifyResponse.parseOpenNotify(xml);
    }

    public String getOpenerLid() {
        return this.openerLid;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public String getSenderLid() {
        return senderLid;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public String getXml() {
        return xml;
    }

    public String toXml() {
        return OpenNotifyResponse.toXml(this);
    }

    public boolean isLike() {
        // True only when the code parses to LIKE; every other code yields false.
        if (LM_PACKET_TYPE.LIKE == LM_PACKET_TYPE.parse(this.type)) {
            return true;
        }
        return false;
    }

    public boolean isSentByMeOpenedByOthers() {
        // With current uid 10: sender 10 and opener 20 gives true; sender 10 and opener 10 gives
        // false; any sender other than 10 gives false.
        long myUid = AccountManager.getInstance().getCurrentUid();
        if (this.senderUid == myUid) {
            if (this.openerUid != myUid) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public String getMoneyId() {
        return this.moneyId;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public long getOpenerUid() {
        return this.openerUid;
    }

    public void setOpenerUid(final long openerUid) {
        this.openerUid = openerUid;
    }

    public void setSenderUid(final long senderUid) {
        this.senderUid = senderUid;
    }

    public void setChatId(final long chatId) {
        this.chatId = chatId;
    }

    public long getBasementId() {
        return basementId;
    }

    /**
     * True when the current account sent the packet.
     */
    public boolean isSelfSent() {
        return this.senderUid == AccountManager.getInstance().getCurrentUid();
    }

    /**
     * True when the current account opened the packet.
     */
    public boolean isSelfOpened() {
        return this.openerUid == AccountManager.getInstance().getCurrentUid();
    }

    /**
     * 1 when someone else opened the current account's packet, 2 when the current account opened
     * someone else's packet, 0 otherwise (its own packet opened by itself, or neither side is it).
     */
    public int buildReceiptType() {
        if (isSentByMeOpenedByOthers()) {
            return 1;
        }
        // With current uid 5: sender 5 and opener 7 returns 1 above. Sender 7 and opener 5 returns
        // 2 here. Sender 5 and opener 5 fails both tests because isSelfSent is true, so it yields
        // 0.
        if (isSelfOpened() && !isSelfSent()) {
            return 2;
        }
        return 0;
    }

    public void setReceiptType(final int receiptType) {
        this.receiptType = receiptType;
    }

    public void setBasementId(final long basementId) {
        this.basementId = basementId;
    }

    public void setSendTime(final long sendTime) {
        this.sendTime = sendTime;
    }

    public void setRemainCount(final int remainCount) {
        this.remainCount = remainCount;
    }

    public void setMoneyId(final String moneyId) {
        this.moneyId = moneyId;
    }

    public void setOpenerLid(final String openerLid) {
        this.openerLid = openerLid;
    }

    public void setSenderLid(final String senderLid) {
        this.senderLid = senderLid;
    }

    public void setXml(final String xml) {
        this.xml = xml;
    }

    public int getChatType() {
        return this.chatType;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public int getType() {
        return this.type;
    }

    public void setChatType(final int chatType) {
        this.chatType = chatType;
    }

    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }

    public void setType(final int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The label says LuckyMoneyOpenNotify, and type, sendTime, basementId and receiptType are
        // not printed.
        return "LuckyMoneyOpenNotify [moneyID="
                + moneyId
                + ", totalCount="
                + totalCount
                + ", remainCount="
                + remainCount
                + ", openerUID="
                + openerUid
                + ", openerLID="
                + openerLid
                + ", senderUID="
                + senderUid
                + ", senderLID="
                + senderLid
                + ", chatID="
                + chatId
                + ", chatType="
                + chatType
                + ", xml=" + xml + "]";
    }
}
