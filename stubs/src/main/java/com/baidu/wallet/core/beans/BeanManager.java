// Stand-in for the wallet SDK's request registry (com.baidu.wallet.core.beans.BeanManager): the
// requests handed out under each tag, so a screen can cancel its own.
package com.baidu.wallet.core.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanManager {
    private static final BeanManager INSTANCE = new BeanManager();

    private final Map<String, List<BaseBean>> beans = new HashMap<>();

    public static BeanManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addBean(String tag, BaseBean bean) {
        List<BaseBean> list = beans.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            beans.put(tag, list);
        }
        list.add(bean);
    }

    /** Cancels every request handed out under this tag: none of them answers any more. */
    public synchronized void removeAllBeans(String tag) {
        List<BaseBean> list = beans.remove(tag);
        if (list != null) {
            for (BaseBean bean : list) {
                bean.cancelled = true;
            }
        }
    }
}
