/*
 * Reports a fixed SDK version number, 22, to web pages through the bridge module named "sdk" /
 * "version".
 */
package com.baidu.hi.webapp.core.webview.module.sdk;

import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.webapp.utils.HiModule;

public class SdkVersionModule extends HiModule {

    @JSBridgeMethod
    public int get() {
        return 22;
    }

    @Override
    public String[] getMultiModule() {
        return new String[]{"sdk", "version"};
    }
}
