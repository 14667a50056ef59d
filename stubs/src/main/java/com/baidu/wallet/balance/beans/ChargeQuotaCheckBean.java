// Stand-in for the wallet SDK's request com.baidu.wallet.balance.beans.ChargeQuotaCheckBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.balance.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class ChargeQuotaCheckBean extends BaseBean {
    private String amount;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public ChargeQuotaCheckBean(Context context, int beanId) {
        super(context, beanId);
    }
}
