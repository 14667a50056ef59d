package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.luckymoney.channel.model.LikeExtension;
import com.baidu.hi.luckymoney.channel.model.LmDetail;
import com.baidu.hi.luckymoney.channel.model.LmLikeStatus;
import com.baidu.hi.luckymoney.channel.model.LmOpenItem;

import java.util.List;

/**
 * 红包更新回调
 */
public interface LuckyMoneyUpdateCallback extends ChannelErrorCallback {

    /**
     * 红包内容更新
     *
     * @param what                 序号
     * @param getMoney             领取标志
     * @param moneyStatus          红包的状态
     * @param lmDetail             红包详情
     * @param likeExtension        点赞信息
     * @param result               结果标志
     * @param lmLikeStatus         点赞状态
     * @param luckyMoneyOpenDetail 领取记录
     */
    void onUpdate(int what, int getMoney, LM_MONEY_STATUS moneyStatus, LmDetail lmDetail,
                  LikeExtension likeExtension, boolean result, LmLikeStatus lmLikeStatus,
                  List<LmOpenItem> luckyMoneyOpenDetail);
}
