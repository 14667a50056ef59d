/*
 * Answers the page's getImageMode query with an integer built from the sailor no-picture setting,
 * sent back through the named callback.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.featurecenter.JsFeature;
import com.baidu.browser.sailor.util.RegexUtil;

public class ImageModeJsApi extends JsFeature {

    @Override
    public void dispatch(String method, String aParams, String aCallback) {
        if ("getImageMode".equals(method)) {
            // No-picture mode on gives 0 and off gives 1. Any other method name is ignored and
            // gets no reply.
            int mode = BdSailor.getInstance().getSailorSettings().isNoPicMode() ? 0
                    : 1;
            String script = RegexUtil.buildIntCallback(aCallback, mode);
            BdLog.d("jsapi", "script = " + script);
            runJsCallback(script);
        }
    }
}
