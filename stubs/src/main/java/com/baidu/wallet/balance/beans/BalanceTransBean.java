// Stand-in for the wallet SDK's request com.baidu.wallet.balance.beans.BalanceTransBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.balance.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class BalanceTransBean extends BaseBean {
    private int currentPage;
    private int transType;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public BalanceTransBean(Context context, int beanId) {
        super(context, beanId);
    }
}
