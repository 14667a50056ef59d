/*
 * Lets a page show a loading indicator with a message and later dismiss it, under the
 * appnative/loading module path. Dismissal goes through web support's delayed hide, so the
 * indicator may stay visible briefly after dismiss is called.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.webapp.utils.HiModule;

public class NativeLoadingModule extends HiModule {

    @Override
    public String[] getMultiModule() {
        String[] result = new String[2];
        result[0] = "appnative";
        result[1] = "loading";

        return result;
    }

    @JSBridgeMethod
    public void show(String msg) {
        getWebSupport().showLoadingProgress(msg);
    }

    @JSBridgeMethod
    public void dismiss() {
        getWebSupport().hideLoadingProgressDelay();
    }
}
