/*
 * Carries the server's summary of the red packets the user has sent: the total sent amount as a
 * string, the count sent, and one AllSendedLuckyMoneyItem per packet, as plain fields added to
 * LuckyMoneyEvent.
 */
package com.baidu.hi.luckymoney.logic;

import java.util.List;

/**
 * 用户发出的所有的红包信息（由服务器返回）
 */
public class AllLuckyMoneySendedEvent extends LuckyMoneyEvent {

    private String allSendedMoney;
    private int allSendedNum;
    private List<AllSendedLuckyMoneyItem> sendedLuckyMoneyItems;

    public String getAllSendedMoney() {
        return allSendedMoney;
    }

    public int getAllSendedNum() {
        return allSendedNum;
    }

    /**
     * Null until a list is set, and the list is returned by reference.
     */
    public List<AllSendedLuckyMoneyItem> getSendedLuckyMoneyItems() {
        return sendedLuckyMoneyItems;
    }

    public void setAllSendedMoney(String allSendedMoney) {
        this.allSendedMoney = allSendedMoney;
    }

    public void setAllSendedNum(int allSendedNum) {
        this.allSendedNum = allSendedNum;
    }

    public void setSendedLuckyMoneyItems(List<AllSendedLuckyMoneyItem> sendedLuckyMoneyItems) {
        this.sendedLuckyMoneyItems = sendedLuckyMoneyItems;
    }
}
