/* Stand-in for the location SDK's request options (com.baidu.location); see LocationClient. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean openGps;
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    /** Milliseconds between fixes; under 1000 means a single fix per start. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    /**
     * Ignored, unlike the SDK's, which converts fixes to the named coordinate type; these stay in
     * Android's.
     */
    public void setCoorType(String type) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setTimeOut(int timeOut) {
    }
}
