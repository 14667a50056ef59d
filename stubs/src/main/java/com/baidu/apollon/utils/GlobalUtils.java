// Stand-in for the wallet SDK's UI helper (com.baidu.apollon.utils.GlobalUtils): short toasts.
package com.baidu.apollon.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class GlobalUtils {

    /** Shows the text as a short toast; nothing for empty text. */
    public static void toast(Context context, CharSequence text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
