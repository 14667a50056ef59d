/*
 * Maps the integer status of a like red packet to enum values, from unopened through exploded.
 */
package com.baidu.hi.luckymoney.channel.model;

public enum LmLikeStatus {
    LIKE_UNFINISHED(1),  // 未拆
    LIKE_FINISHED(2),    // 已拆
    LIKE_SUCCESS(3),     // 已拆（本人领取）
    LIKE_EXPLODING(4),   // 点爆中
    LIKE_EXPLODED(5);    // 已点爆

    private final int code;

    public static LmLikeStatus parse(final int code) {
        for (final LmLikeStatus entry : LmLikeStatus.values()) {
            if (entry.getCode() == code) {
                return entry;
            }
        }

        // Any unknown code, including 0, becomes LIKE_UNFINISHED, so an unrecognized status looks
        // unopened.
        return LmLikeStatus.LIKE_UNFINISHED;
    }

    private LmLikeStatus(final int code) {
        this.code = code;
    }

    /**
     * Private, so a status cannot be turned back into its number outside this enum.
     */
    private int getCode() {
        return code;
    }
}
