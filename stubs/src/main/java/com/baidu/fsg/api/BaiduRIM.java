// Stand-in for the entry point of the identity/risk SDK (com.baidu.fsg.api.BaiduRIM) that the
// sign-in code initialises at start-up. The SDK itself is not available; initialising it here
// only records the settings it was given.
package com.baidu.fsg.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BaiduRIM {

    private static final BaiduRIM instance = new BaiduRIM();

    private final Map<String, String> settings = new HashMap<>();

    private BaiduRIM() {
    }

    public static BaiduRIM getInstance() {
        return instance;
    }

    public void initRIM(Context context, Map<String, String> extras) {
        settings.clear();
        if (extras != null) {
            settings.putAll(extras);
        }
    }
}
