/*
 * Stand-in for the map SDK's coordinate converter (com.baidu.mapapi), which turns a point of
 * another system into the map's own BD09LL. Only BD09LL input is known here, and it converts to
 * itself.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        BD09LL
    }

    private LatLng coord;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        return coord;
    }
}
