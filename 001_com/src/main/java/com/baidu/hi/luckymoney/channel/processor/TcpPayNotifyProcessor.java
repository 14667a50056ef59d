/*
 * Waits for a pay notification that arrives through the LuckyMoneyModelCallback interface rather
 * than from a request it sends. doInBackground calls awaitResult, which blocks in waitForNotify.
 * onPayNotify stores the incoming model with setResult, and awaitResult returns it once a wait
 * ends with a result. The open and finish notifications are ignored.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyModelCallback;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyPayNotify;

/**
 * tcp通知
 */
public class TcpPayNotifyProcessor extends WaitingProcessor implements LuckyMoneyModelCallback {

    /**
     * If every retry ends with the result still pending, a fresh LuckyMoneyPayNotify marked
     * LOCAL_SEND_TIMEOUT is returned instead of the stored result.
     */
    protected LuckyMoneyPayNotify awaitResult() {
        if(!waitForNotify()) {
            LuckyMoneyPayNotify r = new LuckyMoneyPayNotify();
            r.setCode(LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT);
            return r;
        }
        return (LuckyMoneyPayNotify) getResult();
    }

    @Override
    public void onPayNotify(LuckyMoneyPayNotify model) {
        // The stored model is the value that getResult returns in awaitResult.
        setResult(model);
    }

    @Override
    public void onOpenNotify(LuckyMoneyChannelMessage message) {
        //do nothing.
    }

    @Override
    public void onFinishNotify(LuckyMoneyChannelModel model) {
    }

    @Override
    public String getFileKey() {
        return "LuckyMoneyTCPPayNotifyProcessor";
    }

    @Override
    protected Object doInBackground() {
        return awaitResult();
    }

}
