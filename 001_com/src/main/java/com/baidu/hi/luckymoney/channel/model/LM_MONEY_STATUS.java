/*
 * Converts integer red packet status codes into enum values by scanning every constant in parse.
 */
package com.baidu.hi.luckymoney.channel.model;

/**
 * 红包状态
 */
public enum LM_MONEY_STATUS {
    UNPAID(1),          // 1	未支付
    UNFINISHED(2),      // 2	未完成
    FINISHED(3),          // 3	已完成
    EXPIRED(4);                //4已经过期

    private final int code;

    public static LM_MONEY_STATUS parse(final int code) {
        for (final LM_MONEY_STATUS entry : LM_MONEY_STATUS.values()) {
            if (entry.getCode() == code) {
                return entry;
            }
        }

        // Any code outside 1 to 4, including 0, becomes EXPIRED, so parse never returns null.
        return LM_MONEY_STATUS.EXPIRED;
    }

    private LM_MONEY_STATUS(final int code) {
        this.code = code;
    }

    /**
     * Private, so only parse can read the code, and other code cannot turn a status back into its
     * number.
     */
    private int getCode() {
        return code;
    }
}
