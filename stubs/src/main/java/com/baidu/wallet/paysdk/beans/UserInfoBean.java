// Stand-in for the wallet SDK's request com.baidu.wallet.paysdk.beans.UserInfoBean; it never reaches the wallet
// service (see BaseBean).
package com.baidu.wallet.paysdk.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class UserInfoBean extends BaseBean {
    private int checkPrePassSign;
    private String product;

    public void setCheckPrePassSign(int check, String product) {
        this.checkPrePassSign = check;
        this.product = product;
    }

    public UserInfoBean(Context context, int beanId) {
        super(context, beanId);
    }
}
