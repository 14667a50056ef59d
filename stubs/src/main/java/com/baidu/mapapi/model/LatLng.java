/* Stand-in for the map SDK (com.baidu.mapapi), a map renderer and map-data service that can't be had here; see map/BaiduMap. */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
