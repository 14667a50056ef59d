/*
 * Request callback that forwards only failures, as a null result to the wrapped callback; a
 * successful reply and its body are ignored.
 */
package com.baidu.hi.logic;

import com.baidu.hi.callback.RequestTag;

class FailureOnlyCallback implements com.baidu.hi.callback.Callback {
    final Callback callback;
    
    final AgentInfoLogic logic;
    
    FailureOnlyCallback(AgentInfoLogic logic, Callback callback) {
        this.logic = logic;
        this.callback = callback;
    }
    
    @Override
    public void onFailure(RequestTag requestTag, String errorMessage) {
        callback.doInEnd(null);
    }
    
    @Override
    public void onSuccess(RequestTag requestTag, String result) {
    }
    
}
