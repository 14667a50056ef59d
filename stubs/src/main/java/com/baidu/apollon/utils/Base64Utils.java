// Stand-in for the wallet SDK's Base64 helper (com.baidu.apollon.utils.Base64Utils), over Android's.
package com.baidu.apollon.utils;

import android.util.Base64;

public class Base64Utils {

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
