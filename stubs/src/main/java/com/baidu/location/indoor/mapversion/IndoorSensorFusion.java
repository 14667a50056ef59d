// Stand-in for the location SDK's indoor sensor fusion (com.baidu.location.indoor.mapversion),
// part of the SDK's native indoor engine, which can't be had here: it is never enabled.
package com.baidu.location.indoor.mapversion;

public class IndoorSensorFusion {

    public static boolean isEnabled() {
        return false;
    }

    public static void addSensorData(int type, float[] values, long timestamp) {
    }

    /** Azimuth, pitch and roll; all 0, as nothing is fused. */
    public static float[] getOrientation() {
        return new float[3];
    }

    public static void release() {
    }
}
