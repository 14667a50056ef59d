/*
 * Contract through which a host reports the current location as a BdGeoLocationInfo.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.core.INoProGuard;
import com.baidu.browser.sailor.platform.nativeability.BdGeoLocationInfo;

public interface IGeolocationJsApiListener extends INoProGuard {
    BdGeoLocationInfo getCurrentLocation();
}
