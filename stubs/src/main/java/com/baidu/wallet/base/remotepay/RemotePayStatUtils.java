// Stand-in for the wallet SDK's remote-pay statistics (com.baidu.wallet.base.remotepay
// .RemotePayStatUtils): reads order fields; the statistics are only logged.
package com.baidu.wallet.base.remotepay;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class RemotePayStatUtils {

    /** The value of a key in an order's "a=b&c=d" text; "" where it isn't there. */
    public static String getOrderParam(String orderInfo, String key) {
        if (orderInfo != null) {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return "";
    }

    public static ArrayList<String> buildStatValues(String orderInfo, String[] extra) {
        ArrayList<String> values = new ArrayList<>();
        values.add(getOrderParam(orderInfo, "sp_no"));
        values.add(getOrderParam(orderInfo, "order_no"));
        values.addAll(Arrays.asList(extra));
        return values;
    }

    public static void logRemotePay(Context context, String stage, String orderInfo, Map<String, String> params,
            String from, String result) {
        Log.d("RemotePayStat", stage + " " + getOrderParam(orderInfo, "order_no") + " " + from + " " + result);
    }
}
