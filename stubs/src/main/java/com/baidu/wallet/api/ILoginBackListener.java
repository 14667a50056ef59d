// Stand-in for the wallet SDK's sign-in result callback (com.baidu.wallet.api.ILoginBackListener).
package com.baidu.wallet.api;

public interface ILoginBackListener {

    void onSuccess(int resultCode, String msg);

    void onFail(int resultCode, String msg);
}
