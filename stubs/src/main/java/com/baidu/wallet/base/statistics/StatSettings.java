// Stand-in for the wallet SDK's statistics settings (com.baidu.wallet.base.statistics.StatSettings).
package com.baidu.wallet.base.statistics;

import android.content.Context;

public class StatSettings {
    private static StatSettings instance;

    private boolean releaseVersion = true;

    public static synchronized StatSettings getInstance(Context context) {
        if (instance == null) {
            instance = new StatSettings();
        }
        return instance;
    }

    public void setReleaseVesionFlag(boolean releaseVersion) {
        this.releaseVersion = releaseVersion;
    }
}
