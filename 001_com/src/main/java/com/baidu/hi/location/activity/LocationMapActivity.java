/*
 * Lets the user pick a place on a Baidu map and hands it back to the calling activity as a result.
 * Creation builds the views, wraps the map in a MapLocationHelper and asks for location
 * permission; once granted, the device is located and the spot is reverse-geocoded into a list of
 * nearby points of interest. Dragging the map, tapping a list row or returning from
 * LocationSearchActivity each change the selected point and start a new nearby search. The send
 * button returns the selected point's coordinates, name and address. The callbacks share
 * locatedPoi, selectedPoi, poiAdapter and ignoreMapChange, and setting poiAdapter to null makes
 * the next successful search build a fresh adapter.
 */
package com.baidu.hi.location.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.baiduhilocationlib.R;
import com.baidu.hi.location.adapter.PoiInfoAdapter;
import com.baidu.hi.location.helper.MapLogic;
import com.baidu.hi.location.MapLocationHelper;
import com.baidu.hi.location.MapLocationApi;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.location.ui.ConfirmDialogHelper;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionHelper.PermissionRequest;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class LocationMapActivity extends Activity implements PermissionCallback {
    private Context mContext;

    private MapLocationApi locationController;
    private PoiInfoAdapter poiAdapter;

    private TextView errorText;
    private LinearLayout loadingLayout;
    private ListView resultList;
    private Button myLocationButton;
    private MapView mapView;
    private Button backButton;
    private TextView titleView;
    private Button forwardButton;
    private RelativeLayout searchLayout;

    /**
     * Point found by the last device fix; the adapter is given it to mark the user's own position,
     * and it is null until a fix arrives or after the map is dragged.
     */
    private PoiInfo locatedPoi;
    /**
     * Point that the send button returns. Each new search keeps it if set, or falls back to the
     * first result when it is null.
     */
    private PoiInfo selectedPoi;
    /**
     * City of the last device fix, handed to the search screen; it stays empty until locating
     * succeeds.
     */
    private String cityName = "";
    /**
     * True means map moves are the user's own and should clear state and trigger a search. A list
     * tap sets it false so that the animation it starts does not re-search, and every finished
     * move sets it back to true.
     */
    private boolean ignoreMapChange = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       //在SDK各功能组件使用之前需要调用SDKInitializer.initialize(Context context)进行初始化操作
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_location_map);
        // Views must exist before initParam, which reads mapView.getMap(), and the controller must
        // exist before initListener registers on it.
        initView();
        initParam();
        initListener();
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen point there is nothing to return, so a toast is shown and the
                // screen stays open.
                if (selectedPoi != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", selectedPoi.location.latitude);
                    bundle.putDouble("longitude", selectedPoi.location.longitude);
                    bundle.putString("name", selectedPoi.name);
                    bundle.putString("address", selectedPoi.address);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(mContext, R.string.chat_send_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the adapter makes the next successful search build a new one, so the
                // list restarts instead of merging with old results.
                poiAdapter = null;
                selectedPoi = null;
            	locateCurrent();
            }
        });

        locationController.setMapStatusListener(new MapLocationApi.MapStatusCallback() {
            @Override
            public void onMapStatusChangeStart() {
                // Skipped when a list tap started the move, so the chosen point and current list
                // survive the animation.
                if (ignoreMapChange) {
                    showLoading();
                    locatedPoi = null;
                    selectedPoi = null;
                    poiAdapter = null;
                }
            }

            @Override
            public void onMapStatusChangeFinish(final LatLng latLng) {
                if (latLng != null
                        && ignoreMapChange) {
                    // 201 marks a search started by moving the map, next to 200 for the device fix
                    // and 202 for a search-screen result. The value is passed to reverseGeocode
                    // and to the adapter.
                    searchNearby(latLng, 201);
                }
                // Reset on every finish, so ignoring lasts for a single move only.
                ignoreMapChange = true;
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (poiAdapter != null) {
                    PoiInfo poiInfo = (PoiInfo) poiAdapter.getItem(position);

                    // Must be set before the animation starts, or the move would clear selectedPoi
                    // and reload the list.
                    ignoreMapChange = false; // 忽略回调onMapStatusChangeFinish
                    locationController.animateMapTo(poiInfo.location);

                    selectedPoi = poiInfo;
                    // The adapter is refreshed in place rather than rebuilt, so the list keeps its
                    // rows and only the highlight changes.
                    poiAdapter.setCurrentPoi(locatedPoi);
                    poiAdapter.setSelectedPoi(selectedPoi);
                    poiAdapter.notifyDataSetChanged();
                }
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// State is cleared before leaving, so if the search is cancelled, nothing stale
            	// stays selected.
            	locatedPoi = null;
                selectedPoi = null;
                poiAdapter = null;
            	
                Intent intent = new Intent(mContext, LocationSearchActivity.class);
                intent.putExtra("my_location_city", cityName);
                // Request code 1 is the only case that onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        });
    }

    private void initParam() {
        mContext = this;
        
        // All map and location work goes through this MapLocationApi, and the listeners and
        // lifecycle methods below depend on it.
        locationController = new MapLocationHelper(mContext, mapView.getMap());

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll coordinates come back in the same system the map draws in, so fixes can be used
        // as map points without conversion.
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setOpenGps(true);
        // Address and nearby points are asked for because the fix callback reads the city from the
        // returned point.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        locationController.setLocationOption(option);
        
        MyLocationConfiguration configuration 
        	= new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null);
        locationController.setMyLocationConfiguration(configuration);

        // 当前权限：定位权限
        PermissionRequest.with(this)
                .addLocation()
                .setCallback(this)
                .showDeniedTip(false)
                .request();
    }


    private void initView() {
        mapView = (MapView) findViewById(R.id.lib_bd_mapview);
        // Zoom and scale controls are hidden and the logo is moved to the bottom right, so the map
        // shows only the location button.
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        mapView.setLogoPosition(LogoPosition.logoPostionRightBottom);
        myLocationButton = (Button) findViewById(R.id.lib_bt_my_location);
        loadingLayout = (LinearLayout) findViewById(R.id.lib_address_loading_layout);
        errorText = (TextView) findViewById(R.id.lib_address_error_msg);
        resultList = (ListView) findViewById(R.id.lib_address_listview);
        backButton = (Button) findViewById(R.id.lib_back_btn);
        titleView = (TextView) findViewById(R.id.lib_title_text);
        titleView.setText(getString(R.string.operation_send_location));
        forwardButton = (Button) findViewById(R.id.lib_forward_btn);
        forwardButton.setText(getString(R.string.send));
        searchLayout = (RelativeLayout) findViewById(R.id.lib_search_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Missing extras default to -1, and the check below rejects them. Only pairs
                    // with both values zero or greater are used, so a result at latitude 31.2,
                    // longitude 121.5 centres the map, while one with latitude -33.9 is dropped.
                    double latitude = data.getDoubleExtra("latitude", -1f);
                    double longitude = data.getDoubleExtra("longitude", -1f);
                    String name = data.getStringExtra("name");
                    String address = data.getStringExtra("addr");
                    LogUtil.d("LocationMap", "search result: " + name + " | " + address);
                    if (latitude >= 0 && longitude >= 0) {
                        LatLng latLng = new LatLng(latitude, longitude);
                        // The map is centred here, and the point built below is kept as the
                        // selection so that the 202 search lists it first.
                        locationController.setMapCenter(latLng);

                        PoiInfo poiInfo = new PoiInfo();
                        poiInfo.name = name;
                        poiInfo.address = address;
                        poiInfo.location = latLng;

                        selectedPoi = poiInfo;
                        searchNearby(latLng, 202);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Listener registration is repeated on each resume; onDestroy is the matching place where
        // it is removed.
        locationController.registerLocationListener();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // MapView needs each lifecycle step of the activity forwarded to it, as here and in
        // onResume and onDestroy.
        mapView.onPause();
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        locationController.unregisterLocationListener();

    }

    private void locateCurrent() {
        locationController.startLocating(new MapLocationApi.CurrentLocationCallback() {
            @Override
            public void onLocationReceived(PoiInfo poiInfo) {
                // A successful fix becomes both the located and the selected point, so Send works
                // at once with the device position.
                locatedPoi = poiInfo;
                cityName = locatedPoi.city;
                selectedPoi = poiInfo;

                // An adapter that already exists only has its own-position marker updated; when it
                // is null, the search below builds one with this point.
                if (poiAdapter != null) {
                    poiAdapter.setCurrentPoi(locatedPoi);
                }
                searchNearby(locatedPoi.location, 200);
            }

            @Override
            public void onLocationFailed() {
                String loadingError = getString(R.string.location_loading_error);
                String retryText = getString(R.string.location_loading_error_retry);
                // Error and retry text are joined, and only the retry part is made clickable. With
                // a 10-character error and a 4-character retry text, the span covers characters 10
                // to 14.
                SpannableString retryString = new SpannableString(loadingError + retryText);
                
                retryString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Tapping retry runs the whole locate again, using the same callback.
                        locateCurrent();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mContext.getResources().getColor(R.color.c_1));
                        ds.setUnderlineText(false);
                    }
                }, loadingError.length(), retryString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                showErrorText(retryString);
                
                // Without LinkMovementMethod, the ClickableSpan would draw but never receive taps.
                errorText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    private void searchNearby(final LatLng latLng, final int searchType) {
        // No network means no geocode call is made, and the screen goes straight to the error text
        // without a retry link.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            showErrorMessage(getString(R.string.location_network_error));
            return;
        }
        locationController.reverseGeocode(latLng, searchType, new MapLocationApi.GeoCodeCallback() {
            @Override
            public void onNoResult() {
                showErrorMessage(getString(R.string.location_search_no_result));
            }

            @Override
            public void onGeoCodeError() {
                String loadingError = getString(R.string.location_loading_error);
                String retryText = getString(R.string.location_loading_error_retry);
                SpannableString retryString = new SpannableString(loadingError + retryText);
                
                retryString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        // The retry repeats the same point and search type, so the adapter is told
                        // the same source as the first attempt.
                        searchNearby(latLng, searchType);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mContext.getResources().getColor(R.color.c_1));
                        ds.setUnderlineText(false);
                    }
                }, loadingError.length(), retryString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                showErrorText(retryString);
                
                errorText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            @Override
            public void onGeoCodeSuccess(List<PoiInfo> poiInfos) {
                // The list is shown before the null check, so a null result leaves an empty or
                // stale list visible instead of an error.
                showResultList();
                if (poiInfos != null) {
                    if (selectedPoi == null) {
                        selectedPoi = poiInfos.get(0);
                    }
                    
                    if (poiAdapter == null) {
                        poiAdapter = new PoiInfoAdapter(mContext, poiInfos, locatedPoi, searchType);
                        // The selected point is passed to promotePoi in both branches, after the
                        // adapter has its list.
                        poiAdapter.promotePoi(selectedPoi);
                        resultList.setAdapter(poiAdapter);
                    } else {
                        poiAdapter.setSearchType(searchType);
                        poiAdapter.setPoiList(poiInfos);
                        poiAdapter.promotePoi(selectedPoi);
                        // Scrolling back to the top shows the new results from the first row after
                        // the data is replaced.
                        resultList.setSelection(0);
                        resultList.smoothScrollToPosition(0);
                    }
                    poiAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The loading, list and error views are kept exclusive: each show method makes exactly one of
     * the three visible.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
    }

    private void showResultList() {
        loadingLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
    }

    private void showErrorMessage(String message) {
        loadingLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    private void showErrorText(SpannableString spannableString) {
        loadingLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(spannableString);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permission, Object[] obj) {
        // Location services are checked before the network. When they are off, a dialog is shown
        // and the rest of the flow never starts.
        if (!MapLogic.getInstance().isLocationEnabled(mContext)) { 
            ConfirmDialogHelper.showFinishDialog(
                    mContext,
                    getString(R.string.face_to_face_create_no_open_gps));
        } else if (!NetworkUtil.isNetworkConnected(mContext)) {
            showErrorMessage(getString(R.string.location_network_error));
        } else {
            showLoading();
            // Registration is done here as well as in onResume, so the first fix has a listener
            // even if the grant arrives after resume.
            locationController.registerLocationListener();
            locateCurrent();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permission, Object[] obj, boolean[] bool) {

    }

}
