/*
 * Stand-in for the Baidu account (passport) SDK's WebAuthResult, which can't be had here: the
 * outcome of the login or registration page.
 */
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

public class WebAuthResult extends SapiResult {
}
