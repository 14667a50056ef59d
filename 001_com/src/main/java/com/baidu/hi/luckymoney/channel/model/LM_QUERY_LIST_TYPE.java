/*
 * Names the received and sent record lists with codes 1 and 2. There is no parse method, so
 * conversion only goes one way.
 */
package com.baidu.hi.luckymoney.channel.model;

/**
 * 红包记录查询类型
 */
public enum  LM_QUERY_LIST_TYPE {
    RECEIVED(1),
    SENT(2);

    private final int code;

    private LM_QUERY_LIST_TYPE(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
