/*
 * Stand-in for the Baidu account (passport) SDK's GetUserInfoCallback, which can't be had here.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetUserInfoResult;

public interface GetUserInfoCallback {

    void onStart();

    void onSuccess(GetUserInfoResult result);

    void onFailure(GetUserInfoResult result);

    void onBdussExpired(GetUserInfoResult result);

    void onFinish();
}
