/*
 * Turns the integer result of opening a red packet into an enum value.
 */
package com.baidu.hi.luckymoney.channel.model;

/**
 * 抢红包结果
 */
public enum LM_OPEN_STATUS {
    SUCCESS(1),// 成功
    FAILURE(2),// 失败
    SUCCESS_DEFERRED(3);// 成功，入账延期

    private final int code;

    public static LM_OPEN_STATUS parse(final int code) {
        for (final LM_OPEN_STATUS entry : LM_OPEN_STATUS.values()) {
            if (entry.getCode() == code) {
                return entry;
            }
        }

        // Unknown codes such as 0 or 4 become FAILURE, so an unrecognized result is never reported
        // as a success.
        return LM_OPEN_STATUS.FAILURE;
    }

    private LM_OPEN_STATUS(final int code) {
        this.code = code;
    }

    /**
     * Private, so the mapping only goes from code to enum.
     */
    private int getCode() {
        return code;
    }
}
