// Stand-in for the face SDK's recording settings (com.baidu.fsg.face.liveness.beans.RecordConfig),
// which the SDK fetches from its server; here the fixed default bit rate.
package com.baidu.fsg.face.liveness.beans;

import android.content.Context;

public class RecordConfig {
    private static final int DEFAULT_VIDEO_BIT_RATE = 1024 * 1024;
    private static final RecordConfig INSTANCE = new RecordConfig();

    public static RecordConfig getInstance() {
        return INSTANCE;
    }

    public int getVideoBitRate(Context context) {
        return DEFAULT_VIDEO_BIT_RATE;
    }
}
