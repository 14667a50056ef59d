/*
 * Reuses SendLuckyMoneyFragment2 as it is and only swaps the send presenter for one whose packet
 * type is LIKE.
 */
package com.baidu.hi.luckymoney;

import com.baidu.hi.luckymoney.channel.model.LM_PACKET_TYPE;

/**
 * 点赞红包发送页: the same form as the random packet (count, total amount, message), sent as a
 * like packet, which the receivers open by liking.
 */
public class SendLuckyMoneyFragment extends SendLuckyMoneyFragment2 {

    @Override
    public MultiGetterPresenter newSendPresenter() {
        return new LikeGetterPresenter();
    }

    /**
     * Only getPacketType is overridden; everything else is inherited from MultiGetterPresenter.
     */
    static class LikeGetterPresenter extends MultiGetterPresenter {
        @Override
        protected LM_PACKET_TYPE getPacketType() {
            return LM_PACKET_TYPE.LIKE;
        }
    }
}
