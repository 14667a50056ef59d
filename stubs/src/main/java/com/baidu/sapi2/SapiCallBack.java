/*
 * Stand-in for the Baidu account (passport) SDK's SapiCallBack, which can't be had here.
 */
package com.baidu.sapi2;

public interface SapiCallBack<T> {

    void onSuccess(T result);

    void onFailure(T result);
}
