/*
 * Stand-in for the Baidu account (passport) SDK's FillUsernameCallback, which can't be had here:
 * the steps of giving a username to an account that has none.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.FillUsernameResult;
import com.baidu.sapi2.result.SapiResult;

public interface FillUsernameCallback {

    void onStart();

    void onSuccess(SapiResult result);

    void onFailure(SapiResult result);

    void onBdussExpired(SapiResult result);

    void onUserHaveUsername(FillUsernameResult result);

    void onFinish();
}
