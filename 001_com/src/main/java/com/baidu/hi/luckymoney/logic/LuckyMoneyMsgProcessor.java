/*
 * Routes lucky-money channel callbacks. Pay notifications are only logged. Open notifications go
 * to LuckyMoneyLogic as push messages. Finish notifications are first handled by
 * LuckyMoneyLogic.onOpListPacket and then broadcast as a LuckyMoneyLikeFinishedEvent through the
 * application.
 */
package com.baidu.hi.luckymoney.logic;

import com.baidu.hi.HiApplication;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyModelCallback;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyPayNotify;
import com.baidu.hi.utils.LogUtil;

public class LuckyMoneyMsgProcessor implements LuckyMoneyModelCallback {
    public LuckyMoneyMsgProcessor() {
    }

    @Override
    public void onPayNotify(LuckyMoneyPayNotify notify) {
        // Only logs; nothing else happens for a pay notification here.
        LogUtil.i("LuckyMoneyMsgProcessor", "onPayNotify");
    }

    @Override
    public void onOpenNotify(LuckyMoneyChannelMessage msg) {
        LogUtil.i("LuckyMoneyMsgProcessor", "onOpenNotify");
        // The message is passed on unchanged, on the calling thread.
        LuckyMoneyLogic.getInstance().onNewPushMessage(msg);
    }

    @Override
    public void onFinishNotify(LuckyMoneyChannelModel notify) {
        LogUtil.i("LuckyMoneyMsgProcessor", "onFinishNotify");
        //领取完成后业务逻辑
        LuckyMoneyLogic.getInstance().onOpListPacket(notify);
        //领取完成后eventbus通知
        LuckyMoneyLikeFinishedEvent event = new LuckyMoneyLikeFinishedEvent();
        // The event wraps the same model object that was just given to onOpListPacket, so
        // subscribers see any changes that call made to it.
        event.setNotify(notify);
        HiApplication.getInstance().postEvent(event);
    }
}
