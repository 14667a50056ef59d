// Stand-in for the wallet SDK's request com.baidu.wallet.personal.beans.CloseTransBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.personal.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class CloseTransBean extends BaseBean {
    private String orderNo;
    private String token;

    public void setParams(String orderNo, String token) {
        this.orderNo = orderNo;
        this.token = token;
    }

    public CloseTransBean(Context context, int beanId) {
        super(context, beanId);
    }
}
