/*
 * Carries the notice sent when a red packet has been fully claimed. parse passes the raw string to
 * FinishNotifyResponse.parseFinishNotify, which builds and returns the object, and the setters
 * serve that parser. remainCount, totalCount and type have setters but no getters, so outside this
 * class they show up only through toString.
 */
package com.baidu.hi.luckymoney.channel.model;

import com.baidu.hi.luckymoney.channel.response2.FinishNotifyResponse;

/**
 * 红包领完通知
 */
public class LuckyMoneyChannelModel {
    private String xml;

    // 聊天会话ID
    private long chatId;

    // 付款人UID
    private long senderUid;

    // 支付号
    private String moneyId;
    
    // 发送者LID
    private String senderLid;

    // 红包总数量
    private int totalCount;

    // 红包剩余数量
    private int remainCount;

    // 聊天类型
    private int chatType;

    private long basementId;

    // 总金额
    private int totalMoney;

    private int type;

    /**
     * All parsing is delegated, so the result for null or malformed input depends entirely on
     * FinishNotifyResponse.parseFinishNotify.
     */
    public static LuckyMoneyChannelModel parse(final String result) {
        return FinishNotifyResponse.parseFinishNotify(result);
    }

    public long getChatId() {
        return chatId;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public long getBasementId() {
        return basementId;
    }

    public String getXml() {
        return xml;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public String getSenderLid() {
        return senderLid;
    }

    public String getMoneyId() {
        return moneyId;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

    /**
     * 传入 chatId
     *
     * @param : chatId
     */
    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setBasementId(long basementId) {
        this.basementId = basementId;
    }

    /**
     * remainCount has no getter and is read only by toString.
     */
    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public void setTotalMoney(int totalMoney) {
        this.totalMoney = totalMoney;
    }

    /**
     * 获取 chatType
     */
    public int getChatType() {
        return chatType;
    }

    /**
     * 传入 moneyId
     *
     * @param : moneyId
     */
    public void setMoneyId(String moneyId) {
        this.moneyId = moneyId;
    }

    /**
     * 传入 xml
     *
     * @param : xml
     */
    public void setXml(String xml) {
        this.xml = xml;
    }

    /**
     * 传入 senderLid
     *
     * @param : senderLid
     */
    public void setSenderLid(String senderLid) {
        this.senderLid = senderLid;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * totalCount, like remainCount, is visible only through toString.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }


    /**
     * type has no getter and appears only in toString.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Includes the raw xml at the end, so log lines can be long, and senderLid is not printed.
        return "LuckyMoneyFinishNotify{" + "chatID=" + chatId + ", moneyID='" + moneyId + '\'' + ", totalCount=" + totalCount + ", remainCount=" + remainCount + ", chatType=" + chatType + ", sBasementId=" + basementId + ", totalMoney=" + totalMoney + ", type=" + type + ", senderUID=" + senderUid + ", xml='" + xml + '\'' + '}';
    }
}
