// Stand-in for the wallet SDK's account-upgrade flow (com.baidu.wallet.core.utils.PassUtil), run by
// the sign-in service, which is not reachable here: no account is ever upgraded and no password is
// ever checked; the callbacks hear so at once.
package com.baidu.wallet.core.utils;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PassUtil {
    private static IPassNormalize registered;

    public interface IPassNormalize {
        /** @return whether the account was upgraded */
        boolean onNormalize(Context context, int type, Map<String, String> results);
    }

    public static class PassNormalize implements IPassNormalize {
        @Override
        public boolean onNormalize(Context context, int type, Map<String, String> results) {
            return false;
        }
    }

    public static void registerPassNormalize(IPassNormalize normalize) {
        registered = normalize;
    }

    public static void onCreate() {
    }

    public static void passNormalized(Activity activity, String msg, int type, IPassNormalize normalize) {
        if (normalize != null) {
            normalize.onNormalize(activity, type, new HashMap<String, String>());
        }
    }

    public static void passNormalized(Activity activity, String msg, int type,
            PasswordControlCallBack.IPwdValidCallBack callBack) {
        if (callBack != null) {
            callBack.onValid(null);
        }
    }
}
