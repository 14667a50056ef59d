/*
 * Registers the JS-bridge module "appnative.page" and fires the page's pause and resume hooks by
 * calling named JavaScript listeners through HiListenerModule.callJsListener.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.jsbridge.common.IWebView;
import com.baidu.hi.webapp.utils.HiListenerModule;

public class NativePageModule extends HiListenerModule {

    private static final String moduleName = "appnative.page";

    @Override
    public String getModuleName() {
        // Returns a literal rather than moduleName, and both hold "appnative.page", so a rename
        // must change both.
        return "appnative.page";
    }

    /**
     * page onPause H5钩子
     *
     * (BdHiJs.appnative.page.onPause)
     * @param webView
     * @param param
     */
    public static void onPause(IWebView webView, Object... param) {
        // The format yields "BdHiJs.appnative.page.onPause", and any extra params are passed on to
        // the listener.
        String listenerName = String.format("%s.%s.onPause", "BdHiJs", "appnative.page");
        callJsListener(listenerName, webView, param);
    }

    /**
     * page onResume H5钩子
     *
     * (BdHiJs.appnative.page.onResume)
     * @param webView
     * @param param
     */
    public static void onResume(IWebView webView, Object... param) {
        // Same pattern, giving "BdHiJs.appnative.page.onResume".
        String listenerName = String.format("%s.%s.onResume", "BdHiJs", "appnative.page");
        callJsListener(listenerName, webView, param);
    }

}
