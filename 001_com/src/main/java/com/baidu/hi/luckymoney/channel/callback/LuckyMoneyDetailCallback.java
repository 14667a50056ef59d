package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.luckymoney.channel.model.LikeExtension;
import com.baidu.hi.luckymoney.channel.model.LmDetail;
import com.baidu.hi.luckymoney.channel.model.LmLikeStatus;
import com.baidu.hi.luckymoney.channel.model.LmOpenItem;

import java.util.List;

/**
 * 红包详情回调
 */
public interface LuckyMoneyDetailCallback extends ChannelErrorCallback {

    /**
     * 红包详情回调
     *
     * @param what                 序号
     * @param getType              类型
     * @param status               红包状态
     * @param lmDetail             红包详情
     * @param likeExtension        点赞信息
     * @param getOwner             标志位
     * @param lmLikeStatus         点赞状态
     * @param luckyMoneyOpenDetail 领取记录
     */
    void onDetail(int what, int getType, LM_MONEY_STATUS status, LmDetail lmDetail,
                  LikeExtension likeExtension, boolean getOwner, LmLikeStatus lmLikeStatus,
                  List<LmOpenItem> luckyMoneyOpenDetail);

    /**
     * 详情请求错误
     *
     * @param what        序号
     * @param channelCode 通道状态码
     * @param errorTitle  错误提示标题
     * @param errorMsg    错误提示信息
     * @param srvError    服务器的错误码
     */
    void onDetailError(int what, LM_CHANNEL_CODE channelCode, String errorTitle, String errorMsg, String srvError);
}
