/*
 * Stand-in for the Baidu account (passport) SDK's AccountCenterResult, which can't be had here:
 * how the account center page closed, and whether the account was cancelled there.
 */
package com.baidu.sapi2.result;

public class AccountCenterResult extends SapiResult {
    public boolean isAccountDestory;
}
