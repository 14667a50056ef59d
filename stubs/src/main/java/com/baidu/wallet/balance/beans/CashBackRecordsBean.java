// Stand-in for the wallet SDK's request com.baidu.wallet.balance.beans.CashBackRecordsBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.balance.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class CashBackRecordsBean extends BaseBean {
    private int startIndex;

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public CashBackRecordsBean(Context context, int beanId) {
        super(context, beanId);
    }
}
