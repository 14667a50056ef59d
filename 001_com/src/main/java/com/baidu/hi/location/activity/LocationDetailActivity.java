/*
 * Shows a location received through intent extras ("name", "address", "latitude", "longitude") on
 * a Baidu map, and lets the user recenter on the device or on that location, or open it in an
 * installed map app. onCreate runs initView, initParam and initListener in that order: initParam
 * needs mapView and the text views from initView, and the listeners need locationController from
 * initParam. initParam ends by asking for location permission. When permission is granted,
 * onPermissionGranted starts a location fix through requestLocation. onResume and onPause register
 * and unregister the location listener, and onResume also rebuilds the list of map apps.
 */
package com.baidu.hi.location.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.baiduhilocationlib.R;
import com.baidu.hi.location.MapLocationApi;
import com.baidu.hi.location.MapLocationHelper;
import com.baidu.hi.location.helper.DialogManager;
import com.baidu.hi.location.helper.MapLogic;
import com.baidu.hi.location.ui.ConfirmDialogHelper;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.permission.PermissionHelper;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationDetailActivity extends Activity implements PermissionCallback {

    private MapView mapView;
    /**
     * Set only from a successful device fix in requestLocation; while null, the "my location"
     * button does nothing.
     */
    protected LatLng selectedLocation;  //选中位置的坐标点

    private MapLocationApi locationController;  //地图控制

    private Button sendButton;
    private Button myLocationButton;
    private Button msgLocationButton;
    private Button backButton, forwardButton;
    private TextView titleText;

    private Context mContext;
    private TextView tvName, addressText;
    /**
     * Display labels of the installed map apps; sendButton's dialog offers them, and the item
     * handler compares them against string resources.
     */
    private List<String> appList = new ArrayList<>();
    private String name;
    private String address;
    private double latitude;
    private double longitude;

    /**
     * The device fix is stored in selectedLocation, but the map is centred and marked on the
     * coordinates from the intent, so the shown point stays the message's location.
     */
    private void requestLocation() {
        locationController.startLocating(new MapLocationApi.CurrentLocationCallback() {
            @Override
            public void onLocationReceived(PoiInfo info) {
                if (info != null) {
                    selectedLocation = info.location;
                }
                // latitude and longitude are already set, because initParam reads them before it
                // requests permission.
                LatLng pos = new LatLng(latitude, longitude);
                locationController.setMapCenter(pos);
                locationController.addCenterMarker(pos);
            }

            // A failed fix is ignored, so selectedLocation keeps its previous value.
            @Override
            public void onLocationFailed() {
            }
        });
    }

    /**
     * Rechecked on every onResume, so the send button's visibility follows whichever map apps are
     * currently found; it is hidden when the list is empty.
     */
    private void loadMapApps() {
        appList = MapLogic.getInstance().findMapApps(mContext, new LatLng(latitude, longitude));
        if (appList.isEmpty()) {
            sendButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog takes an array, so the current list is copied into one.
                String[] items = new String[appList.size()];
                for (int i = 0; i < appList.size(); i++) {
                    items[i] = appList.get(i);
                }
                DialogManager.getInstance().showListDialog(mContext, "", items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // This local name shadows the field; it is read from the activity field at
                        // the moment of the click.
                        String name = LocationDetailActivity.this.name;
                        String nameTitle = name;
                        // The title falls back to the address only when the name is empty and the
                        // address is not. For example, name "" with address "X St" gives "X St",
                        // and name "Cafe" gives "Cafe".
                        if (StringUtils2.isNotEmpty(LocationDetailActivity.this.address) && !StringUtils2.isNotEmpty(name)) {
                            nameTitle = address;
                        }
                        // A label that matches none of the three resource strings opens nothing.
                        if (appList.get(i).equals(getString(R.string.location_app_baidu))) {
                            MapLogic.getInstance().openBaiduMap(mContext, latitude, longitude, nameTitle);
                        } else if (appList.get(i).equals(getString(R.string.location_app_gaode))) {
                            MapLogic.getInstance().openGaodeMap(mContext, latitude, longitude, nameTitle);
                        } else if (appList.get(i).equals(getString(R.string.location_app_tengxun))) {
                            MapLogic.getInstance().openTencentMap(mContext, latitude, longitude, nameTitle);
                        }
                    }
                });
            }
        });

        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != selectedLocation) {
                    locationController.setMapCenter(selectedLocation);
                }
            }
        });

        msgLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both coordinates must be strictly positive, so the 0 default used for missing
                // extras does not move the map.
                if (latitude > 0 && longitude > 0) {
                    locationController.setMapCenter(new LatLng(latitude, longitude));
                }
            }
        });
    }

    private void initParam() {
        mContext = this;
        //百度地图定位和移动控制
        locationController = new MapLocationHelper(this, mapView.getMap());
        // High accuracy with GPS, bd09ll coordinates, and address and POI list requested. The
        // resulting fix feeds requestLocation's callback.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        //设置地图定位参数
        locationController.setLocationOption(option);
        //配置地图中的定位图层
        MyLocationConfiguration configuration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, false, null);
        locationController.setMyLocationConfiguration(configuration);


        // A missing name falls back to a default text; a missing address leaves addressText as the
        // layout defines it.
        name = getIntent().getStringExtra("name");
        if (StringUtils2.isNotEmpty(name)) {
            tvName.setText(name);
        } else {
            tvName.setText(mContext.getString(R.string.location_display_msg));//没有名称时显示默认文案
        }

        address = getIntent().getStringExtra("address");
        if (StringUtils2.isNotEmpty(address)) {
            addressText.setText(address);
        }

        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);


        // Requested last, so the name, address and coordinates are already loaded if the grant
        // callback runs.
        PermissionHelper.PermissionRequest.with(this).addLocation().callback(this).showRationale(true).request();
    }

    private void initView() {
        mapView = (MapView) findViewById(R.id.lib_detail_bd_mapview);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false); //隐藏比例尺控件
        mapView.setLogoPosition(LogoPosition.logoPostionRightBottom);

        tvName = (TextView) findViewById(R.id.lib_tv_detail_name);
        addressText = (TextView) findViewById(R.id.lib_tv_detail_addr);
        sendButton = (Button) findViewById(R.id.lib_bt_send);

        myLocationButton = (Button) findViewById(R.id.lib_bt_my_location);
        msgLocationButton = (Button) findViewById(R.id.lib_bt_msg_location);

        backButton = (Button)findViewById(R.id.lib_back_btn);
        titleText = (TextView)findViewById(R.id.lib_title_text);
        titleText.setText(getString(R.string.location_detail));
        forwardButton = (Button)findViewById(R.id.lib_forward_btn);
        // The forward button from the shared title bar is not used on this screen.
        forwardButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView, which inflates the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_location_detail);
        initView();
        initParam();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Paired with the registration in onResume, so the listener is active only while the
        // activity is in the foreground.
        locationController.unregisterLocationListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMapApps();
        mapView.onResume();
        locationController.registerLocationListener();
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permission, Object[] var){
        // Even with permission, location services must be on; otherwise a dialog is shown and no
        // fix is requested.
        if (MapLogic.getInstance().isLocationEnabled(mContext)) {
            locationController.registerLocationListener();
            requestLocation();
        } else {
            ConfirmDialogHelper.showFinishDialog(mContext, getString(R.string.face_to_face_create_no_open_gps));
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permission, Object[] var, boolean[] shouldShow){
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults){
        // Forwards the system result to PermissionHelper, which drives the PermissionCallback
        // methods above.
        PermissionHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
