// Stand-in for the wallet SDK's request factory com.baidu.wallet.paysdk.beans.PayBeanFactory: the request for each id,
// registered under the caller's tag. No request reaches the wallet service (see BaseBean).
package com.baidu.wallet.paysdk.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanManager;

public class PayBeanFactory {
    private static final PayBeanFactory INSTANCE = new PayBeanFactory();

    public static PayBeanFactory getInstance() {
        return INSTANCE;
    }

    /** The request for this id, or null for an id this factory doesn't make. */
    public BaseBean getBean(Context context, int beanId, String tag) {
        BaseBean bean;
        switch (beanId) {
            case 6:
                bean = new UserInfoBean(context, beanId);
                break;
            case 525:
                bean = new GetWalletInterfaceBean(context, beanId);
                break;
            default:
                return null;
        }
        BeanManager.getInstance().addBean(tag, bean);
        return bean;
    }
}
