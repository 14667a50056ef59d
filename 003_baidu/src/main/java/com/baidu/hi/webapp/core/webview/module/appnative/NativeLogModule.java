/*
 * Forwards text from the page to the app's debug log under the NativeLogModule tag, using the
 * module path appnative/log. A null message is skipped, so the page can call print without
 * checking its argument.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiModule;

public class NativeLogModule extends HiModule {
    private static final String TAG = "NativeLogModule";

    @Override
    public String[] getMultiModule() {
        String [] result = new String[2];
        result[0] = "appnative";
        result[1] = "log";
        return result;
    }

    @JSBridgeMethod
    public void print(String model) {
        if (model != null) {
            LogUtil.d(TAG, model);
        }
    }
}
