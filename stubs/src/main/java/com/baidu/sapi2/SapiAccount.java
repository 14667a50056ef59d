/*
 * Stand-in for the Baidu account (passport) SDK's SapiAccount, which can't be had here: one
 * signed-in passport account.
 */
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String username;
    public String bduss;
}
