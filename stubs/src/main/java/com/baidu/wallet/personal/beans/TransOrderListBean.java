// Stand-in for the wallet SDK's request com.baidu.wallet.personal.beans.TransOrderListBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.personal.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class TransOrderListBean extends BaseBean {
    private int orderType;
    private String lastOrderTime;
    private String lastDi;
    private int hce;

    public void setRequestParams(int orderType, String lastOrderTime, String lastDi, int hce) {
        this.orderType = orderType;
        this.lastOrderTime = lastOrderTime;
        this.lastDi = lastDi;
        this.hce = hce;
    }

    public TransOrderListBean(Context context, int beanId) {
        super(context, beanId);
    }
}
