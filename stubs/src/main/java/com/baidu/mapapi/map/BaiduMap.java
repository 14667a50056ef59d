/*
 * Stand-in for the map SDK (com.baidu.mapapi), a map renderer and map-data service that can't be
 * had here. The map keeps its state (status, overlays, my-location settings) and tells its
 * status listener of each change, but draws nothing: MapView is a plain view.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private MapStatus status = new MapStatus.Builder().build();
    private OnMapStatusChangeListener listener;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MyLocationConfiguration myLocationConfiguration;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (listener != null) {
            listener.onMapStatusChangeStart(status);
        }
        status = update.status;
        if (listener != null) {
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    /**
     * Applied at once through setMapStatus; the SDK animates the change over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * Returns nothing and only keeps the options, unlike the SDK, which draws them and returns the
     * added Overlay.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }
}
