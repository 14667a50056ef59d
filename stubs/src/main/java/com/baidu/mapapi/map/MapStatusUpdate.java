/* Stand-in for the map SDK (com.baidu.mapapi), a map renderer and map-data service that can't be had here; see map/BaiduMap. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
