/*
 * Receives a request's outcome tagged by RequestTag: data on success, error text on failure.
 */
package com.baidu.hi.callback;

/**
 *
 * 请求结果回调
 */
public interface Callback {

    void onSuccess(RequestTag t, String data);

    void onFailure(RequestTag t, String errMsg);
}
