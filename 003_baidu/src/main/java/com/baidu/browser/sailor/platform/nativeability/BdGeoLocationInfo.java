/*
 * Fixed record of a device position as latitude, longitude and city, handed to pages by the host.
 */
package com.baidu.browser.sailor.platform.nativeability;

/**
 * Where the device is, as the host tells it to pages.
 */
public class BdGeoLocationInfo {

    private final double latitude;
    private final double longitude;
    private final String city;

    public BdGeoLocationInfo(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
