// Stand-in for the wallet SDK's request factory com.baidu.wallet.paysdk.precashier.beans.PrecashierBeanFactory: the request for each id,
// registered under the caller's tag. No request reaches the wallet service (see BaseBean).
package com.baidu.wallet.paysdk.precashier.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanManager;

public class PrecashierBeanFactory {
    private static final PrecashierBeanFactory INSTANCE = new PrecashierBeanFactory();

    public static PrecashierBeanFactory getInstance() {
        return INSTANCE;
    }

    /** The request for this id, or null for an id this factory doesn't make. */
    public BaseBean getBean(Context context, int beanId, String tag) {
        BaseBean bean;
        switch (beanId) {
            case 1:
                bean = new PrecashierDefaultPayTypeBean(context, beanId);
                break;
            default:
                return null;
        }
        BeanManager.getInstance().addBean(tag, bean);
        return bean;
    }
}
