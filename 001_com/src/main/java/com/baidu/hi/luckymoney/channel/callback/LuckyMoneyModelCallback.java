package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyPayNotify;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;

/**
 * 红包通知数据回调
 */
public interface LuckyMoneyModelCallback {

    /**
     * 发红包通知
     */
    void onPayNotify(LuckyMoneyPayNotify luckyMoneyModels);

    /**
     * 拆红包通知
     */
    void onOpenNotify(LuckyMoneyChannelMessage querrystring);

    /**
     * 红包结束通知
     */
    void onFinishNotify(LuckyMoneyChannelModel luckyMoneyModels);

}
