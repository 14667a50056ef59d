// Stand-in for the mini-pay SDK's parameter encryption (com.baidu.android.minipay.utils
// .EncodeUtils). The SDK's key isn't available here: the value is kept as given.
package com.baidu.android.minipay.utils;

public class EncodeUtils {

    public static String encodeCommParms(String value) {
        return value;
    }
}
