// Stand-in for the wallet SDK's request com.baidu.wallet.balance.beans.RechargePromptBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.balance.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class RechargePromptBean extends BaseBean {

    public RechargePromptBean(Context context, int beanId) {
        super(context, beanId);
    }
}
