/*
 * Immutable failure answer whose only content is the message given at construction.
 */
package com.baidu.hi.luckymoney.logic;

/**
 * 钱包 token 请求失败时的应答。
 */
public class Response {
    private final String message;

    public Response(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
