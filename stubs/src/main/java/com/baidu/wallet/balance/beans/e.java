// Stand-in for the wallet SDK's request com.baidu.wallet.balance.beans.e; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.balance.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class e extends BaseBean {
    private String amount;

    /** The amount to withdraw, in fen. */
    public void a(String amount) {
        this.amount = amount;
    }

    public e(Context context, int beanId) {
        super(context, beanId);
    }
}
