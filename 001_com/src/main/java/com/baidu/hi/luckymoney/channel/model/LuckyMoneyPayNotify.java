/*
 * Holds a payment notice: the LM_CHANNEL_CODE return code, the money id, chatId, basementId, the
 * chat type, a type value and the raw xml. Only code and moneyId have getters. The other fields
 * are write-only through setters, and some of them show up in toString.
 */
package com.baidu.hi.luckymoney.channel.model;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;

public class LuckyMoneyPayNotify {
    
    private String xml;
    
    // 返回码
    private LM_CHANNEL_CODE code;

    // 支付号
    private String moneyId;

    // 聊天会话ID
    private long chatId;

    private long basementId;

    // 聊天类型
    private int chatType;    
    
    private int type;

    public LM_CHANNEL_CODE getCode() {
        return code;
    }

    public String getMoneyId() {
        return moneyId;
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


    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * Takes the return code as an LM_CHANNEL_CODE value rather than a raw integer.
     */
    public void setCode(final LM_CHANNEL_CODE code) {
        this.code = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out basementId and type, so those two values never appear in logs.
        return "LuckyMoneyPayNotify [code=" + code + ", moneyID=" + moneyId + ", chatID=" + chatId + ", chatType="
               + chatType + ", xml=" + xml + "]";
    }    
    
    
}
