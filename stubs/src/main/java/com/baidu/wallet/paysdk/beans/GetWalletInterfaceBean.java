// Stand-in for the wallet SDK's request com.baidu.wallet.paysdk.beans.GetWalletInterfaceBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.paysdk.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class GetWalletInterfaceBean extends BaseBean {

    public GetWalletInterfaceBean(Context context, int beanId) {
        super(context, beanId);
    }
}
