// Stand-in for the wallet SDK's request factory com.baidu.wallet.balance.beans.BalanceBeanFactory: the request for each id,
// registered under the caller's tag. No request reaches the wallet service (see BaseBean).
package com.baidu.wallet.balance.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanManager;

public class BalanceBeanFactory {
    private static final BalanceBeanFactory INSTANCE = new BalanceBeanFactory();

    public static BalanceBeanFactory getInstance() {
        return INSTANCE;
    }

    /** The request for this id, or null for an id this factory doesn't make. */
    public BaseBean getBean(Context context, int beanId, String tag) {
        BaseBean bean;
        switch (beanId) {
            case 4:
            case 9:
            case 16:
                bean = new BalanceTransBean(context, beanId);
                break;
            case 6:
                bean = new CashBackRecordsBean(context, beanId);
                break;
            case 8:
                bean = new f(context, beanId);
                break;
            case 17:
                bean = new e(context, beanId);
                break;
            case 18:
                bean = new ChargeQuotaCheckBean(context, beanId);
                break;
            case 19:
                bean = new RechargePromptBean(context, beanId);
                break;
            default:
                return null;
        }
        BeanManager.getInstance().addBean(tag, bean);
        return bean;
    }
}
