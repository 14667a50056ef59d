// Stand-in for the wallet SDK's request factory com.baidu.wallet.personal.beans.PersonalBeanFactory: the request for each id,
// registered under the caller's tag. No request reaches the wallet service (see BaseBean).
package com.baidu.wallet.personal.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanManager;

public class PersonalBeanFactory {
    private static final PersonalBeanFactory INSTANCE = new PersonalBeanFactory();

    public static PersonalBeanFactory getInstance() {
        return INSTANCE;
    }

    /** The request for this id, or null for an id this factory doesn't make. */
    public BaseBean getBean(Context context, int beanId, String tag) {
        BaseBean bean;
        switch (beanId) {
            case 2:
                bean = new CloseTransBean(context, beanId);
                break;
            case 3:
                bean = new CloseTransAccountBean(context, beanId);
                break;
            case 9:
                bean = new ReceiveMoneyBean(context, beanId);
                break;
            case 520:
                bean = new TransOrderListBean(context, beanId);
                break;
            case 528:
                bean = new QueryRelateBean(context, beanId);
                break;
            default:
                return null;
        }
        BeanManager.getInstance().addBean(tag, bean);
        return bean;
    }
}
