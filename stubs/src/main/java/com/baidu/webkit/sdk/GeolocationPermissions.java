/*
 * Stand-in for the in-app browser engine's GeolocationPermissions (com.baidu.webkit.sdk): here the engine is
 * Android's own WebView, and this type carries the same calls over to android.webkit.
 */
package com.baidu.webkit.sdk;

public class GeolocationPermissions {

    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
