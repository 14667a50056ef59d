// Stand-in for the wallet SDK's request com.baidu.wallet.personal.beans.ReceiveMoneyBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.personal.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class ReceiveMoneyBean extends BaseBean {

    public ReceiveMoneyBean(Context context, int beanId) {
        super(context, beanId);
    }
}
