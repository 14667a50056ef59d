package com.baidu.hi.luckymoney.channel.request;

import com.baidu.hi.http.HttpHeader;

/**
 * 请求结果块
 */
public interface RequestCallback {

    /**
     * on failure
     * @param code code
     * @param headers 请求http header
     * @param responseText 响应文本
     */
    void onFailure(int code, HttpHeader[] headers, String responseText);

    /**
     * on success
     * @param code 请求http code
     * @param headers 请求http header
     * @param responseText 响应文本
     */
    void onSuccess(int code, HttpHeader[] headers, String responseText);

}
