/*
 * Makes onStart and onFinish no-ops for callbacks receiving a LivenessRecogResult, so subclasses
 * override them only when needed.
 */
package com.baidu.fsg.face.liveness.callback;

import com.baidu.fsg.face.base.callback.ResultCallback;
import com.baidu.fsg.face.liveness.result.LivenessRecogResult;

public abstract class LivenessRecogCallback implements ResultCallback<LivenessRecogResult> {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

}
