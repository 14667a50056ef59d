package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.luckymoney.channel.model.LmDetail;
import com.baidu.hi.luckymoney.channel.model.LmOpenItem;

import java.util.List;

/**
 * 红包列表回调
 */
public interface LuckyMoneyListCallback extends ChannelErrorCallback {

    /**
     * 显示红包列表的内容
     *
     * @param what                 序号
     * @param getMoney             领取标志
     * @param result               结果标志
     * @param moneyStatus          红包的状态
     * @param lmDetail             红包详情
     * @param isEnd                是否结束
     * @param luckyMoneyOpenDetail 领取记录
     */
    void onList(int what, int getMoney, boolean result, LM_MONEY_STATUS moneyStatus, LmDetail lmDetail,
                boolean isEnd, List<LmOpenItem> luckyMoneyOpenDetail);

    /**
     * 列表请求错误
     *
     * @param what        序号
     * @param channelCode 通道状态码
     * @param errorTitle  错误提示标题
     * @param errorMsg    错误提示信息
     * @param srvError    服务器的错误码
     */
    void onListError(int what, LM_CHANNEL_CODE channelCode, String errorTitle, String errorMsg, String srvError);
}
