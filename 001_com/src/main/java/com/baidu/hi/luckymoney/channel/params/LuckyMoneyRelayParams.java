/*
 * Mutable holder that pairs a source chat (fromId, fromType) with a target chat (targetId,
 * targetType) for relaying a lucky money; nothing validates them, so ids stay 0 and types null
 * until set.
 */
package com.baidu.hi.luckymoney.channel.params;

import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;

public class LuckyMoneyRelayParams {

    private long fromId;
    private LM_CHAT_TYPE fromType;

    private long targetId;
    private LM_CHAT_TYPE targetType;

    public long getFromId() {
        return fromId;
    }

    public LM_CHAT_TYPE getFromType() {
        return fromType;
    }

    public long getTargetId() {
        return targetId;
    }

    public LM_CHAT_TYPE getTargetType() {
        return targetType;
    }

    public void setFromType(LM_CHAT_TYPE fromType) {
        this.fromType = fromType;
    }

    public void setTargetType(LM_CHAT_TYPE targetType) {
        this.targetType = targetType;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    @Override
    public String toString() {
        // Prints targetType before targetID, the reverse of the order used for the from pair.
        return "LuckyMoneyRelayParams{" +
                "fromID=" + fromId +
                ", fromType=" + fromType +
                ", targetType=" + targetType +
                ", targetID=" + targetId +
                '}';
    }
}
