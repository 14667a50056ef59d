/*
 * Mutable holder for the source chat id, its chat type and the like token passed to a lucky-money
 * like call; values stay 0 or null until their setters run.
 */
package com.baidu.hi.luckymoney.channel.params;

import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;

public class LuckyMoneyLikeParams {

    private long fromId;
    private LM_CHAT_TYPE fromType;

    /**
     * toString wraps this value in single quotes, so an unset token prints as 'null'.
     */
    private String likeToken;

    public long getFromId() {
        return fromId;
    }

    public LM_CHAT_TYPE getFromType() {
        return fromType;
    }

    public String getLikeToken() {
        return likeToken;
    }

    public void setFromType(LM_CHAT_TYPE fromType) {
        this.fromType = fromType;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public void setLikeToken(String likeToken) {
        this.likeToken = likeToken;
    }


    @Override
    public String toString() {
        return "LuckyMoneyLikeParams{" +
                "fromID=" + fromId +
                ", fromType=" + fromType +
                ", likeToken='" + likeToken + '\'' +
                '}';
    }
}
