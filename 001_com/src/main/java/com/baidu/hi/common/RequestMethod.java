/*
 * The two HTTP methods a request can use: GET and POST.
 */
package com.baidu.hi.common;

/**
 * 发送请求的方法类型
 */
public enum RequestMethod {
    GET, POST;
}
