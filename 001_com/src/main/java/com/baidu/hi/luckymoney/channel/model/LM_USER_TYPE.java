/*
 * Tells employee and other users apart by codes 1 and 2, and converts only from enum to code.
 */
package com.baidu.hi.luckymoney.channel.model;

/**
 * 用户类型.
 */
public enum LM_USER_TYPE {
    BAIDU_EMPLOYEE(1),
    OTHER(2);

    private final int code;

    private LM_USER_TYPE(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
