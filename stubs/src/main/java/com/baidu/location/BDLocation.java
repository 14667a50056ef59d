/*
 * Stand-in for the location SDK's fix (com.baidu.location), a device service that can't be had
 * here: LocationClient fills it from Android's own LocationManager. Address fields stay empty,
 * as no address lookup is available.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeOffLineLocationNetworkFail = 68;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerDecryptError = 162;
    public static final int TypeServerError = 167;

    int locType = TypeCriteriaException;
    double latitude;
    double longitude;
    float radius;
    float speed;
    float direction;
    String time;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        locType = other.locType;
        latitude = other.latitude;
        longitude = other.longitude;
        radius = other.radius;
        speed = other.speed;
        direction = other.direction;
        time = other.time;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    /**
     * Here the fix's milliseconds since the epoch as decimal text, unlike the SDK's formatted date
     * and time.
     */
    public String getTime() {
        return time;
    }

    /**
     * Always 0 in this stub, even for a GPS fix, where the SDK reports the satellites seen.
     */
    public int getSatelliteNumber() {
        return 0;
    }

    public boolean isCellChangeFlag() {
        return false;
    }

    public String getAddrStr() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    @Override
    public String toString() {
        return "BDLocation[type=" + locType + ", " + latitude + "," + longitude + ", radius=" + radius + "]";
    }
}
