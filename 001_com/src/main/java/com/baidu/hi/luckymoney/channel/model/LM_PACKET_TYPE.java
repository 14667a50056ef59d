/*
 * Maps integer packet type codes to enum values, where parse returns RANDOM for unknown codes.
 */
package com.baidu.hi.luckymoney.channel.model;

/**
 * 红包类型
 */
public enum LM_PACKET_TYPE {
    NORMAL(1),    // 1	普通红包
    RANDOM(2),   //	2	随机红包
    LIKE(3);          // 3	点赞红包

    private final int code;

    public static LM_PACKET_TYPE parse(final int code) {
        for (final LM_PACKET_TYPE entry : LM_PACKET_TYPE.values()) {
            if (entry.getCode() == code) {
                return entry;
            }
        }

        // Because of this fallback, LmDetail.parse reads the plain msg key for unknown types,
        // since only LIKE takes its like_token branch.
        return LM_PACKET_TYPE.RANDOM;
    }

    private LM_PACKET_TYPE(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
