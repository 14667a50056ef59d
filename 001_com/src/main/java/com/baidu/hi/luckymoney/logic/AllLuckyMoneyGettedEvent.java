/*
 * Carries the server's summary of the red packets the user has opened: the all-time total amount
 * as a string, the number opened, the number of lucky-packet opens, and one
 * AllGettedLuckyMoneyItem per packet. All of these are plain fields on top of LuckyMoneyEvent.
 */
package com.baidu.hi.luckymoney.logic;

import java.util.List;

/**
 * 用户拆到的所有的红包信息（由服务器返回）
 */
public class AllLuckyMoneyGettedEvent extends LuckyMoneyEvent {

    //历史已拆总额
    private String allGettedMoney;
    //历史已拆个数
    private int allGettedMoneyNum;
    //历史已拆个数(手气红包拆的次数)
    private int allLuckyNum;
    //红包列表
    private List<AllGettedLuckyMoneyItem> openedLuckyMoneyItems;

    public String getAllGettedMoney() {
        return allGettedMoney;
    }

    public int getAllGettedMoneyNum() {
        return allGettedMoneyNum;
    }

    public int getAllLuckyNum() {
        return allLuckyNum;
    }

    /**
     * Returns the stored list itself, or null if setOpenedLuckyMoneyItems was never called.
     */
    public List<AllGettedLuckyMoneyItem> getOpenedLuckyMoneyItems() {
        return openedLuckyMoneyItems;
    }

    public void setAllGettedMoney(String allGettedMoney) {
        this.allGettedMoney = allGettedMoney;
    }

    public void setAllGettedMoneyNum(int allGettedMoneyNum) {
        this.allGettedMoneyNum = allGettedMoneyNum;
    }

    public void setAllLuckyNum(int allLuckyNum) {
        this.allLuckyNum = allLuckyNum;
    }

    public void setOpenedLuckyMoneyItems(List<AllGettedLuckyMoneyItem> openedLuckyMoneyItems) {
        this.openedLuckyMoneyItems = openedLuckyMoneyItems;
    }

}
