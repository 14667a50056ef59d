/*
 * Stand-in for the Baidu account (passport) SDK's AccountCenterCallback, which can't be had here.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.AccountCenterResult;

public interface AccountCenterCallback {

    void onFinish(AccountCenterResult result);

    void onSocialBind(String msg);
}
