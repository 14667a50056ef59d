/*
 * Maps the integer chat type codes of a red packet to enum values, and parse falls back to DOUBLE
 * for any unknown code.
 */
package com.baidu.hi.luckymoney.channel.model;

/**
 * 红包关联的群类型
 */
public enum  LM_CHAT_TYPE {
    DOUBLE(1),   //1	一对一
    GROUP(2),     //2	群聊
    /**
     * TOPIC uses code 6, so codes 3 to 5 have no entry and parse turns them into DOUBLE.
     */
    TOPIC(6);

    private final int code;

    public static LM_CHAT_TYPE parse(final int code) {
        for (final LM_CHAT_TYPE entry : LM_CHAT_TYPE.values()) {
            if (entry.getCode() == code) {
                return entry;
            }
        }

        return LM_CHAT_TYPE.DOUBLE;
    }

    private LM_CHAT_TYPE(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
