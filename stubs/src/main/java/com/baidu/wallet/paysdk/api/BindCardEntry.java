// Stand-in for the wallet SDK's card-binding entry (com.baidu.wallet.paysdk.api.BindCardEntry).
// The wallet service is not reachable here: a binding run fails at once, with its callback told.
package com.baidu.wallet.paysdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.paysdk.datamodel.BindFastRequest;
import com.baidu.wallet.paysdk.datamodel.CardAddResponse;

public class BindCardEntry {
    /** The error code of a binding that could not reach the service. */
    public static final int ERROR_UNAVAILABLE = -1;
    public static final String MSG_UNAVAILABLE = "wallet service not available";

    private static Context context;
    private static OnReturn callback;

    public interface OnReturn {
        void onFailed(int errno, String msg);

        void onResponse(CardAddResponse response);
    }

    public static BindFastRequest createBindRequest(BeanRequestCache.BindCategory category) {
        BindFastRequest request = new BindFastRequest(category);
        BeanRequestCache.getInstance().addBeanRequestToCache("key_bind_card_request", request);
        return request;
    }

    /** A callback that reports the binding's outcome to the card callback. */
    public static OnReturn createCb4CheckPwdAndBind(Context context, final BaiduPay.IBindCardCallback cardCallback,
            Bundle extras, boolean checkPwd, String from) {
        return new OnReturn() {
            @Override
            public void onFailed(int errno, String msg) {
                if (cardCallback != null) {
                    cardCallback.onChangeFailed(msg);
                }
            }

            @Override
            public void onResponse(CardAddResponse response) {
                if (cardCallback != null) {
                    cardCallback.onChangeSucceed(null);
                }
            }
        };
    }

    public static void init(Context context) {
        BindCardEntry.context = context;
    }

    public static void setCallback(OnReturn callback) {
        BindCardEntry.callback = callback;
    }

    /** The screen that shows the binding's progress; none here. */
    public static Activity getLoadingUi() {
        return context instanceof Activity ? (Activity) context : null;
    }

    public static void run() {
        OnReturn r = callback;
        callback = null;
        if (r != null) {
            r.onFailed(ERROR_UNAVAILABLE, MSG_UNAVAILABLE);
        }
    }
}
