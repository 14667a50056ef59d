/*
 * Names the two request methods, GET and POST, with no codes attached.
 */
package com.baidu.hi.luckymoney.channel.model;

/**
 * 请求方法
 */
public enum LM_REQUEST_METHOD {
    GET,
    POST;

    private LM_REQUEST_METHOD() {
    }
}
