/*
 * Stand-in for the Baidu account (passport) SDK's FillUsernameResult, which can't be had here.
 */
package com.baidu.sapi2.result;

public class FillUsernameResult extends SapiResult {
}
