// Stand-in for the wallet SDK's request callback (com.baidu.apollon.beans.IBeanResponseCallback).
package com.baidu.apollon.beans;

public interface IBeanResponseCallback {

    void onBeanExecSuccess(int beanId, Object response, String msg);

    void onBeanExecFailure(int beanId, int errorCode, String errMsg);
}
