package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.luckymoney.channel.ChannelEvent;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyModelCallback;
import com.baidu.hi.luckymoney.channel.model.LmMoneyModel;
import com.baidu.hi.luckymoney.channel.model.LmPayNotifyModel;

/**
 * tcp通知
 */
public class TcpPayNotifyProcessor extends WaitingProcessor implements LuckyMoneyModelCallback {

    /**
     * With the three retries from RetryPolicy, up to three waits are made before a
     * LOCAL_SEND_TIMEOUT model is returned.
     */
    protected LmPayNotifyModel awaitResult() {
        if(!waitForNotify()) {
            LmPayNotifyModel r = new LmPayNotifyModel();
            r.setCode(LM_CHANNEL_CODE.LOCAL_SEND_TIMEOUT);
            return r;
        }
        return (LmPayNotifyModel) getResult();
    }

    /**
     * The pay notification finishes the wait by setting the result. The other callback methods
     * leave the wait pending.
     */
    @Override
    public void onPayNotify(LmPayNotifyModel model) {
        setResult(model);
    }

    @Override
    public void onChannelEvent(ChannelEvent event) {
        //do nothing.
    }

    @Override
    public void onMoneyModel(LmMoneyModel model) {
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
