// Stand-in for the wallet SDK's server environment switch (com.baidu.wallet.core.DebugConfig):
// "ONLINE" or "QA"; no server of either is reachable here.
package com.baidu.wallet.core;

import android.content.Context;

public class DebugConfig {
    private static DebugConfig instance;

    private String environment = "ONLINE";

    public static synchronized DebugConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DebugConfig();
        }
        return instance;
    }

    public String getEnvironment() {
        return environment;
    }

    public void changeQA() {
        environment = "QA";
    }

    public void changeOnline() {
        environment = "ONLINE";
    }
}
