// Stand-in for the location SDK's log settings (com.baidu.location.data): tag and network timeout.
package com.baidu.location.data;

public class ServiceConfig {
    public static final String LOG_TAG = "baidu_location_service";
    public static final int TIMEOUT_MS = 12000;
}
