/*
 * Shows one place, given by name, address, latitude and longitude in the fragment arguments, on a
 * map. It also offers buttons to re-center on that place or on the device's own position, and to
 * open it in an installed map app. onCreateView builds everything in a fixed order: SDK init, view
 * lookup, helper and argument setup, then click listeners. onResume refreshes the list of map apps
 * and registers the location listener, and onPause unregisters it. The listeners, the location
 * callback and the map-app dialog share the coordinate fields and mapApps.
 */
package com.baidu.hi.location.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.baiduhilocationlib.R;
import com.baidu.hi.location.MapLocationApi;
import com.baidu.hi.location.MapLocationHelper;
import com.baidu.hi.location.helper.DialogManager;
import com.baidu.hi.location.helper.MapLogic;
import com.baidu.hi.location.ui.ConfirmDialogHelper;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationDetailFragment extends Fragment {
    private Context mContext;
    private MapView mapView;
    private MapLocationApi locationHelper;
    /**
     * Read from the "latitude"/"longitude" arguments, defaulting to 0.0 when the key or the whole
     * argument bundle is missing.
     */
    private double latitude;
    private double longitude;
    private String name;
    private String address;
    private TextView addressView;
    RelativeLayout naviBar;
    private Button sendBt;
    private Button myLocationBt;
    private Button msgLocationBt;
    /**
     * Position reported by the location callback; it stays null until a first report with a
     * PoiInfo arrives, and until then the my-location button does nothing.
     */
    protected LatLng savedPoiLocation;

    /**
     * Labels of installed map apps, replaced on every resume. The send dialog is built from it and
     * its click handler indexes into it, so both see the same order.
     */
    private List<String> mapApps = new ArrayList<>();

    private TextView tvName;

    /**
     * Each report stores the device position but re-centers and marks the map on the argument
     * coordinates, so the message place stays in view. A failed fix is ignored.
     */
    private void setupLocationCallback() {
        locationHelper.startLocating(new MapLocationApi.CurrentLocationCallback() {
            @Override
            public void onLocationReceived(PoiInfo poiInfo) {
                if (poiInfo != null) {
                    savedPoiLocation = poiInfo.location;
                }
                // Runs even when poiInfo is null, so the argument point is still centered and
                // marked.
                LatLng locationLatLng = new LatLng(latitude, longitude);
                locationHelper.setMapCenter(locationLatLng);
                locationHelper.addCenterMarker(locationLatLng);
            }

            @Override
            public void onLocationFailed() {
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The map SDK must be initialized before inflating a layout that contains the MapView.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.activity_location_detail, container, false);
        initViews(rootView);
        // initParam needs mapView, tvName and addressView, so initViews must run first;
        // initListener comes last because its handlers use locationHelper.
        initParam();
        initListener();
        return rootView;
    }

    private void updateSendButton() {
        // An empty result hides the send button, so the app-choice dialog is never opened with
        // zero entries.
        mapApps = MapLogic.getInstance().findMapApps(mContext, new LatLng(latitude, longitude));
        if (mapApps.isEmpty()) {
            sendBt.setVisibility(View.GONE);
        } else {
            sendBt.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(View rootView) {
        naviBar = (RelativeLayout) rootView.findViewById(R.id.lib_detail_navibar_layout);
        naviBar.setVisibility(View.GONE);
        mapView = (MapView)rootView.findViewById(R.id.lib_detail_bd_mapview);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        mapView.setLogoPosition(LogoPosition.logoPostionRightBottom);
        tvName = (TextView) rootView.findViewById(R.id.lib_tv_detail_name);
        addressView = (TextView) rootView.findViewById(R.id.lib_tv_detail_addr);
        sendBt = (Button) rootView.findViewById(R.id.lib_bt_send);
        myLocationBt = (Button) rootView.findViewById(R.id.lib_bt_my_location);
        msgLocationBt = (Button) rootView.findViewById(R.id.lib_bt_msg_location);
    }

    private void initListener() {
        sendBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the list into an array for the dialog; array positions match list
                // positions, which onItemClick relies on.
                String[] mapAppArray = new String[mapApps.size()];
                for (int i = 0; i < mapApps.size(); i++) {
                    mapAppArray[i] = (mapApps.get(i));
                }
                DialogManager.getInstance().showListDialog(mContext, "",
                        mapAppArray, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The address is used only when the name is empty and the address is not.
                        // Example: name "", address "X" gives "X"; if both are empty the name is
                        // passed as it is.
                        String positionName = name;
                        if (StringUtils2.isNotEmpty(address)
                                && !StringUtils2.isNotEmpty(name)) {
                            positionName = address;
                        }
                        // Labels are matched against localized strings; a label matching none of
                        // the three opens nothing.
                        if (mapApps.get(position).equals(getString(R.string.location_app_baidu))) {
                            MapLogic.getInstance().openBaiduMap(mContext, latitude, longitude, positionName);
                        } else if (mapApps.get(position).equals(getString(R.string.location_app_gaode))) {
                            MapLogic.getInstance().openGaodeMap(mContext, latitude, longitude, positionName);
                        } else if (mapApps.get(position).equals(getString(R.string.location_app_tengxun))) {
                            MapLogic.getInstance().openTencentMap(mContext, latitude, longitude, positionName);
                        }
                    }
                });

            }
        });

        myLocationBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savedPoiLocation != null) {
                    locationHelper.setMapCenter(savedPoiLocation);
                }
            }
        });

        msgLocationBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values must be strictly positive. Any zero or negative coordinate,
                // including the 0.0 default for missing arguments, leaves the map where it is.
                if (latitude > 0 && longitude > 0) {
                    locationHelper.setMapCenter(new LatLng(latitude, longitude));
                }
            }
        });

    }

    private void initParam() {
        mContext = getActivity();
        // The helper is bound to this fragment's map, so centering and markers act on mapView.
        locationHelper = new MapLocationHelper(getActivity(), mapView.getMap());

        // 默认参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        locationHelper.setLocationOption(option);

        MyLocationConfiguration locationConfiguration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL,
                false, null);
        locationHelper.setMyLocationConfiguration(locationConfiguration);

        Bundle arguments = getArguments();
        // Without arguments, name and address stay null and the coordinates stay 0.0.
        if (arguments != null){
            name = arguments.getString("name");
            if (StringUtils2.isNotEmpty(name)) {
                tvName.setText(name);
            } else {
                // With no name, a generic label is shown in its place.
                tvName.setText(mContext.getString(R.string.location_display_msg));
            }

            address = arguments.getString("address");
            if (StringUtils2.isNotEmpty(address)) {
                addressView.setText(address);
            }
            latitude = arguments.getDouble("latitude", 0.0);
            longitude = arguments.getDouble("longitude", 0.0);
        }

        // When location is off, the dialog is shown and no callback is set; onResume still
        // registers the listener.
        if (MapLogic.getInstance().isLocationEnabled(mContext)){
            locationHelper.registerLocationListener();
            setupLocationCallback();
        } else {
            ConfirmDialogHelper.showFinishDialog(mContext, getString(R.string.face_to_face_create_no_open_gps));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView must receive the host's lifecycle calls itself.
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // The listener is active only while the fragment is resumed; onResume registers it again.
        locationHelper.unregisterLocationListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installed map apps are looked up on every resume, so the send button matches the apps
        // present each time the screen returns.
        updateSendButton();
        mapView.onResume();
        locationHelper.registerLocationListener();
    }

}
