/*
 * Stand-in for the Baidu account (passport) SDK's LoginStatusChangeCallback, which can't be had
 * here: told when the passport session ends.
 */
package com.baidu.sapi2.callback;

public interface LoginStatusChangeCallback {

    void onAccountLogout();
}
