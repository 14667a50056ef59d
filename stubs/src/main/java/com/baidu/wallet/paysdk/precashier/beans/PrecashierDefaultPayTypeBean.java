// Stand-in for the wallet SDK's request com.baidu.wallet.paysdk.precashier.beans.PrecashierDefaultPayTypeBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.paysdk.precashier.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class PrecashierDefaultPayTypeBean extends BaseBean {
    private String params;

    public void setParams(String params) {
        this.params = params;
    }

    public PrecashierDefaultPayTypeBean(Context context, int beanId) {
        super(context, beanId);
    }
}
