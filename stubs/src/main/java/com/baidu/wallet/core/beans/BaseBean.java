// Stand-in base of the wallet SDK's requests (the beans that the bean factories hand out). The
// wallet service is not reachable here: every request, once run, answers its callback on the main
// thread with a network failure; a request removed from BeanManager first answers nothing.
package com.baidu.wallet.core.beans;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.apollon.beans.IBeanResponseCallback;

public abstract class BaseBean {
    /** The error code of a request that could not reach the service. */
    public static final int ERROR_NO_NETWORK = -8;
    public static final String MSG_NO_NETWORK = "wallet service not available";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context mContext;
    private final int beanId;
    private IBeanResponseCallback callback;
    boolean cancelled;

    protected BaseBean(Context context, int beanId) {
        this.mContext = context;
        this.beanId = beanId;
    }

    public int getBeanId() {
        return beanId;
    }

    public void setResponseCallback(IBeanResponseCallback callback) {
        this.callback = callback;
    }

    public void execBean() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callback != null) {
                    callback.onBeanExecFailure(beanId, ERROR_NO_NETWORK, MSG_NO_NETWORK);
                }
            }
        });
    }
}
