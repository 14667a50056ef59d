// Stand-in for the wallet SDK's pop-up choice callback (com.baidu.wallet.personal.ui
// .IPopWindowActionCallBack).
package com.baidu.wallet.personal.ui;

public interface IPopWindowActionCallBack<T> {

    void callBack(T choice);
}
