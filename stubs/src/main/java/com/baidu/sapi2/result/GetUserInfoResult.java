/*
 * Stand-in for the Baidu account (passport) SDK's GetUserInfoResult, which can't be had here:
 * the user's details as the service reports them.
 */
package com.baidu.sapi2.result;

public class GetUserInfoResult extends SapiResult {
    public String username;
}
