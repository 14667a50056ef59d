package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;

/**
 * 回调红包状态
 */
public interface MoneyStatusCallback extends ChannelErrorCallback {

    /**
     * 获取红包状态
     *
     * @param index   序号
     * @param moneyId 红包Id
     * @param status  红包状态
     */
    void onMoneyStatus(int index, String moneyId, LM_MONEY_STATUS status);

    /**
     * @param index   序号
     * @param moneyId 红包Id
     */
    void onMoneyOpened(int index, String moneyId);

    /**
     * @param index   序号
     * @param moneyId 红包Id
     */
    void onMoneyClosed(int index, String moneyId);
}
