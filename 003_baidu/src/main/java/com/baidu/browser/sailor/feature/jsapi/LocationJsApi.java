/*
 * Answers getLocation with the host's current city name, returned as a quoted string through the
 * page callback.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.featurecenter.JsFeature;
import com.baidu.browser.sailor.platform.nativeability.BdGeoLocationInfo;
import com.baidu.browser.sailor.util.RegexUtil;

public class LocationJsApi extends JsFeature {
    @Override
    public void dispatch(String method, String aParams, String aCallback) {
        // Any other method name is ignored and gets no reply.
        if ("getLocation".equals(method)) {
            BdGeoLocationInfo geoLocationInfo = BdSailor.getInstance()
                    .getSailorClient().getCurrentLocation();
            // A null location from the host still gets a reply, with an empty city string.
            String city = "";
            if (geoLocationInfo != null) {
                city = geoLocationInfo.getCity();
            }
            String script = RegexUtil.buildQuotedCallback(aCallback, city, "'");
            BdLog.d("jsapi", "script = " + script);
            runJsCallback(script);
        }
    }
}
