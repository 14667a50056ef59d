package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.luckymoney.channel.model.LikeExtension;
import com.baidu.hi.luckymoney.channel.model.LmLikeStatus;

/**
 * Like callback; errors arrive through onChannelError inherited from ChannelErrorCallback.
 */
public interface LuckyMoneyLikeCallback extends ChannelErrorCallback {

    /**
     * 点赞结果
     *
     * @param index         序号
     * @param likeExtension 点赞信息
     * @param status        红包的状态
     * @param lmLikeStatus  点赞状态
     */
    void onLike(int index, LikeExtension likeExtension, LM_MONEY_STATUS status, LmLikeStatus lmLikeStatus);
}
