/*
 * Stand-in for the Baidu account (passport) SDK's WebAuthListener, which can't be had here: what
 * the login or registration page reports back.
 */
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.shell.result.WebAuthResult;

public abstract class WebAuthListener {

    public void beforeSuccess(SapiAccount account) {
    }

    public abstract void onSuccess(WebAuthResult result);

    public abstract void onFailure(WebAuthResult result);
}
