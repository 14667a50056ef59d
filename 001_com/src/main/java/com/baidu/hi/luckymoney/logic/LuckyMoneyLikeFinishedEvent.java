/*
 * Event that carries a LuckyMoneyChannelModel, stored and returned as the same reference, on top
 * of the inherited transaction id, success flag and response code.
 */
package com.baidu.hi.luckymoney.logic;

import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;

/**
 * 点亮事件
 *
 */
public class LuckyMoneyLikeFinishedEvent extends LuckyMoneyEvent {
    private LuckyMoneyChannelModel notify;

    public LuckyMoneyChannelModel getNotify() {
        return notify;
    }

    public void setNotify(LuckyMoneyChannelModel notify) {
        this.notify = notify;
    }
}
