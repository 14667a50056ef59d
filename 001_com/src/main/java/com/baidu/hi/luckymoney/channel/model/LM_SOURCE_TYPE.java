/*
 * Lists red packet sources. Only BAIDU_HI exists, with code 1, and there is no parse method.
 */
package com.baidu.hi.luckymoney.channel.model;

/**
 * 红包来源类型
 */
public enum  LM_SOURCE_TYPE {
    BAIDU_HI(1);

    private final int code;

    private LM_SOURCE_TYPE(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
