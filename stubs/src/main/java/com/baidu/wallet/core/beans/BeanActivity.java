// Stand-in for the wallet SDK's request screen base (com.baidu.wallet.core.beans.BeanActivity):
// hands its requests' results to handleResponse and handleFailure. Requests never reach the wallet
// service here (see BaseBean), so every one ends in handleFailure.
package com.baidu.wallet.core.beans;

import com.baidu.apollon.beans.IBeanResponseCallback;
import com.baidu.apollon.utils.GlobalUtils;
import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.utils.WalletGlobalUtils;

public abstract class BeanActivity extends BaseActivity implements IBeanResponseCallback {

    public abstract void handleResponse(int beanId, Object response, String msg);

    /** Closes the loading dialogs and shows the error. */
    public void handleFailure(int beanId, int errorCode, String errMsg) {
        WalletGlobalUtils.safeDismissDialog(this, -1);
        WalletGlobalUtils.safeDismissDialog(this, -2);
        GlobalUtils.toast(this, errMsg);
    }

    @Override
    public void onBeanExecSuccess(int beanId, Object response, String msg) {
        handleResponse(beanId, response, msg);
    }

    @Override
    public void onBeanExecFailure(int beanId, int errorCode, String errMsg) {
        handleFailure(beanId, errorCode, errMsg);
    }
}
