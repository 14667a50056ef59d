/*
 * Stand-in for the Baidu account (passport) SDK's GetTplStokenCallback, which can't be had here.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetTplStokenResult;

public interface GetTplStokenCallback {

    void onStart();

    void onSuccess(GetTplStokenResult result);

    void onFailure(GetTplStokenResult result);

    void onFinish();
}
