// Stand-in for the wallet SDK's module router (com.baidu.wallet.router.LocalRouter). None of the
// wallet's modules (web pages, bus card) is here: every request answers RESULT_NO_PROVIDER.
package com.baidu.wallet.router;

import android.content.Context;

import java.util.HashMap;

public class LocalRouter {
    /** The result code of a request that no module takes. */
    public static final int RESULT_NO_PROVIDER = -1;

    private static LocalRouter instance;

    public static synchronized LocalRouter getInstance(Context context) {
        if (instance == null) {
            instance = new LocalRouter();
        }
        return instance;
    }

    public void route(Context context, RouterRequest request, RouterCallback callback) {
        if (callback != null) {
            callback.onResult(RESULT_NO_PROVIDER, new HashMap<String, Object>());
        }
    }
}
