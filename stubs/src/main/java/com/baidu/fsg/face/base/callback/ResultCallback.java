// Stand-in for the face SDK's result callback (com.baidu.fsg.face.base.callback.ResultCallback).
// The face-recognition SDK is not available here.
package com.baidu.fsg.face.base.callback;

public interface ResultCallback<T> {

    void onStart();

    void onSuccess(T result);

    void onFailure(T result);

    void onFinish();
}
