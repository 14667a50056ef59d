// Stand-in for the wallet SDK's request com.baidu.wallet.personal.beans.QueryRelateBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.personal.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class QueryRelateBean extends BaseBean {
    private String orderNo;

    public void setParams(String orderNo) {
        this.orderNo = orderNo;
    }

    public QueryRelateBean(Context context, int beanId) {
        super(context, beanId);
    }
}
