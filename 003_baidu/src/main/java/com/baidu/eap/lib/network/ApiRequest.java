/*
 * Gives a request's target URI and the response class to build.
 */
package com.baidu.eap.lib.network;

import android.net.Uri;

public interface ApiRequest<T extends ApiResponse> {
    Uri uri();
    Class<T> responseClass();
}
