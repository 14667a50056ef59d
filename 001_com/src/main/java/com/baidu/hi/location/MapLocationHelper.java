/*
 * Implements MapLocationApi over a BaiduMap view, a LocationClient and the SDK's POI search,
 * reverse geocoder and share-URL services. The two-argument constructor creates the location
 * client and listener; the one-argument form leaves them and the map null, and each location or
 * map method then returns early or reports failure in its own way. A location round trip is
 * registerLocationListener, optionally setLocationOption, then startLocating. MapLocationListener
 * centres the map on the result, stores it in mCurrentPoi, reports once and stops the client.
 * reverseGeocode later reads mCurrentPoi to put the current position at the front of its list, and
 * every query installs its listener just before sending its request.
 */
package com.baidu.hi.location;

import android.content.Context;

import com.baidu.hi.baiduhilocationlib.R;
import com.baidu.hi.location.helper.MapLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapLocationHelper implements MapLocationApi {

	private final String TAG = "LocationMap";

	private Context context;

	/**
	 * Created only by the two-argument constructor; otherwise null, which the location methods
	 * check.
	 */
	private LocationClient mLocationClient = null;

	private MapLocationListener mLocationListener;

	/**
	 * Set by startLocating and read by the listener when the next result arrives.
	 */
	private CurrentLocationCallback mCallback;

	private BaiduMap mBaiduMap;

	private PoiSearch mPoiSearch;

	private GeoCoder mGeoCoder;

	private ShareUrlSearch mShareUrlSearch;

	/**
	 * Last successful location as a PoiInfo. It stays null until the listener accepts a result,
	 * and reverseGeocode may rename it for view type 200.
	 */
	private PoiInfo mCurrentPoi;

	public MapLocationHelper(Context context) {
		this.context = context;
		// Search services are created in both constructors, so searches work without a map.
		mPoiSearch = PoiSearch.newInstance();
		mShareUrlSearch = ShareUrlSearch.newInstance();
		mGeoCoder = GeoCoder.newInstance();
	}

	public MapLocationHelper(Context context, BaiduMap baiduMap) {
		this.context = context;
		this.mBaiduMap = baiduMap;

		/**
		 * 与位置相关的操作
		 */
		mLocationClient = new LocationClient(context.getApplicationContext());
		mPoiSearch = PoiSearch.newInstance();
		mShareUrlSearch = ShareUrlSearch.newInstance();
		mGeoCoder = GeoCoder.newInstance();

		// Created here but attached to the client only when registerLocationListener is called.
		mLocationListener = new MapLocationListener();
	}

	/**
	 * 位置监听器
	 * 
	 */
	class MapLocationListener extends BDAbstractLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Accepts the same five types as LbsLocationManager.isSuccessType; a null result or
			// any other type goes to onLocationFailed.
			if (bdLocation != null && LbsLocationManager.isSuccessType(bdLocation.getLocType())) {
				LogUtil.e(TAG, "LocType:" + bdLocation.getLocType());

				LogUtil.d(TAG, "精度: " + bdLocation.getRadius());// 精度

				/**
				 * 位置显示
				 */
				mBaiduMap.setMyLocationEnabled(true);
				// Turns on the my-location layer and places the marker, using the result's radius
				// as its accuracy.
				MyLocationData locationData = MapLogic.getInstance().buildLocationData(
						bdLocation.getLatitude(), bdLocation.getLongitude(), bdLocation.getRadius());
				mBaiduMap.setMyLocationData(locationData);
				/**
				 * 地图显示区域
				 */
				LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
				// Recentres the map on the result without animation.
				MapStatusUpdate u = MapLogic.getInstance().buildMapStatusUpdate(ll);
				mBaiduMap.setMapStatus(u);

				mCurrentPoi = new PoiInfo();
				mCurrentPoi.location = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
				mCurrentPoi.address = bdLocation.getAddrStr();
				mCurrentPoi.city = bdLocation.getCity();
				// The name is a fixed string resource, not the address; reverseGeocode may later
				// replace it with a nearby place name.
				mCurrentPoi.name = context.getString(R.string.location_display_msg);
				LogUtil.d(TAG, "addr: " + mCurrentPoi.address + " city: " + mCurrentPoi.city);
				// Both branches dereference mCallback, so startLocating must have stored a
				// callback first.
				mCallback.onLocationReceived(mCurrentPoi);
			} else {
				mCallback.onLocationFailed();
			}
			/**
			 * 位置定位只执行一次
			 */
			mLocationClient.stop();
		}
	}

	/**
	 * 注册定位监听器
	 */
	@Override
	public void registerLocationListener() {
		// Attaches only when the two-argument constructor ran; otherwise nothing happens.
		if (mLocationListener != null) {
			mLocationClient.registerLocationListener(mLocationListener);
		}
	}

	/**
	 * 反注册定位监听器
	 */
	@Override
	public void unregisterLocationListener() {
		if (mLocationListener != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
		}
	}

	/**
	 * 定位启动
	 * 
	 * @param callback
	 */
	@Override
	public void startLocating(CurrentLocationCallback callback) {
		try {
			// With no client nothing is requested and the callback is never stored or called.
			if (mLocationClient == null) {
				return;
			}
			mLocationClient.start();
			this.mCallback = callback;
		} catch (Exception e) {
			LogUtil.d(TAG, "", e);
		}
	}

	/**
	 * 设置地图移动监听接口
	 * 
	 * @param callback
	 */
	@Override
	public void setMapStatusListener(MapStatusCallback callback) {
		// Without a map the callback gets a single finish event with a null centre, and no
		// listener is installed.
		if (mBaiduMap == null) {
			callback.onMapStatusChangeFinish(null);
		} else {
			try {
				// Only the one-argument start event and the finish event (carrying the new centre)
				// are forwarded; the start overload with a reason and in-progress changes do
				// nothing.
				mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

					@Override
					public void onMapStatusChangeStart(MapStatus status) {
						callback.onMapStatusChangeStart();
					}

					@Override
					public void onMapStatusChangeStart(MapStatus arg0, int reason) {

					}

					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
						callback.onMapStatusChangeFinish(status.target);
					}

					@Override
					public void onMapStatusChange(MapStatus status) {

					}
				});
			} catch (Exception e) {
				LogUtil.d(TAG, "", e);
			}
		}
	}

	/**
	 * 设置定位参数
	 * 
	 * @param option
	 */
	@Override
	public void setLocationOption(LocationClientOption option) {
		try {
			if (mLocationClient == null) {
				return;
			}
			// Applies to later requests, so call it before startLocating for the first request to
			// use it.
			mLocationClient.setLocOption(option);
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
	}

	/**
	 * 反地理编码 Location 坐标点
	 * 
	 * @param location
	 */
	@Override
	public void reverseGeocode(final LatLng location, final int viewType, final GeoCodeCallback callback) {
		// Without a geocoder the error callback fires at once and nothing is requested.
		if (mGeoCoder == null) {
			callback.onGeoCodeError();
			return;
		}

		mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// NO_ERROR and RESULT_NOT_FOUND both count as answered queries; a null result or
				// any other error code goes to onGeoCodeError.
				if (result != null
						&& (result.error == SearchResult.ERRORNO.NO_ERROR || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)) {

					// Continues only for NO_ERROR with at least one POI; not-found or an empty
					// list gives onNoResult.
					if (result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND && !result.getPoiList().isEmpty()) {
						List<PoiInfo> pois = result.getPoiList();
						List<PoiInfo> resultPois = new ArrayList<PoiInfo>();

						for (PoiInfo poi : pois) {
							// Fills whichever of name and address is empty from the other. POIs
							// without a location are dropped, because the sort below measures
							// distance from their location.
							if (!StringUtils2.isNotEmpty(poi.address) && StringUtils2.isNotEmpty(poi.name)) {
								poi.address = poi.name;
							} else if (StringUtils2.isNotEmpty(poi.address) && !StringUtils2.isNotEmpty(poi.name)) {
								poi.name = poi.address;
							}
							if (poi.location != null) {
								resultPois.add(poi);
							}
							LogUtil.d(TAG, "geo name: " + poi.name + " addr:" + poi.address);
						}

						/**
						 * 根据距离排序
						 */
						Collections.sort(resultPois, new Comparator<PoiInfo>() {
							// Orders by straight-line distance from the queried point, nearest
							// first.
							public int compare(PoiInfo poi1, PoiInfo poi2) {
								double distance1 = DistanceUtil.getDistance(poi1.location, location);
								double distance2 = DistanceUtil.getDistance(poi2.location, location);
								return Double.compare(distance1, distance2);
							}
						});

						AddressComponent addr = result.getAddressDetail();
						// Filtering can drop every POI, so emptiness is checked again here.
						if (resultPois.isEmpty()) {
							callback.onNoResult();
							return;
						}
						// The header comes from the nearest POI: name Plaza with city X and
						// district Y gives Plaza(XY); with both empty it gives Plaza().
						PoiInfo p = resultPois.get(0);
						/**
						 * 名称后附加城市和区县
						 */
						StringBuilder sb = new StringBuilder(p.name);
						sb.append("(");
						if (StringUtils2.isNotEmpty(addr.city)) {
							sb.append(addr.city);
						}
						if (StringUtils2.isNotEmpty(addr.district)) {
							sb.append(addr.district);
						}
						sb.append(")");

						// 200 prepends the stored current location, which takes the header as its
						// name only when the nearest POI is under 1000 m away. At 400 m it is
						// renamed; at 1500 m it keeps its earlier name. The rename stays on
						// mCurrentPoi for later calls, and nothing is prepended before the first
						// successful location.
						if (viewType == 200) {
							/**
							 * 当前位置
							 */
							if (mCurrentPoi != null) {
								if (DistanceUtil.getDistance(p.location, mCurrentPoi.location) < 1000) {
									mCurrentPoi.name = sb.toString();
								}
								resultPois.add(0, mCurrentPoi);
							}
						} else if (viewType == 201) {
							/**
							 * 中心位置
							 */
							PoiInfo newPoi = new PoiInfo();
							// 201 prepends a new entry at the queried point, named by the header
							// and carrying the geocoder's formatted address. Any other view type
							// returns the sorted list unchanged.
							newPoi.location = location;
							newPoi.name = sb.toString();
							newPoi.address = result.getAddress();
							resultPois.add(0, newPoi);
						}

						callback.onGeoCodeSuccess(resultPois);
					} else {
						/**
						 * 没有搜索到信息
						 */
						callback.onNoResult();
					}
				} else {
					callback.onGeoCodeError();
				}

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}

		});

		try {
			// Sent after the listener is set, so the reply reaches this call's callback; an
			// exception while sending is only logged and the callback is not called.
			mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
		} catch (Exception e) {
			LogUtil.d(TAG, "", e);
		}
	}

	/**
	 * 请求短串
	 * 
	 * @param latlng
	 * @param title
	 * @param content
	 */
	public void requestLocationShareUrl(final LatLng latlng, String title, String content, final ShareUrlCallback callback) {
		// Reports onUrlError at once when the share service is absent.
		if (mShareUrlSearch == null) {
			callback.onUrlError();
			return;
		}

		mShareUrlSearch.setOnGetShareUrlResultListener(new OnGetShareUrlResultListener() {

			@Override
			public void onGetRouteShareUrlResult(ShareUrlResult result) {

			}

			@Override
			public void onGetPoiDetailShareUrlResult(ShareUrlResult result) {

			}

			@Override
			public void onGetLocationShareUrlResult(ShareUrlResult result) {
				// Only the location share reply is handled; a null result or an empty URL counts
				// as an error.
				if (result != null && StringUtils2.isNotEmpty(result.getUrl())) {
					callback.onUrlReceived(result.getUrl());
				} else {
					callback.onUrlError();
				}
			}
		});

		try {
			// Title and content become the share's name and snippet; an exception while sending is
			// only logged.
			mShareUrlSearch.requestLocationShareUrl(new LocationShareURLOption().name(title).snippet(content).location(latlng));
		} catch (Exception e) {
			LogUtil.d(TAG, "", e);
		}
	}

	/**
	 * 搜索关键字
	 * 
	 * @param city
	 * @param keyword
	 * @param pageNum
	 * @param callback
	 */
	@Override
	public void searchPoi(String city, String keyword, int pageNum, final PoiSearchCallback callback) {
		if (mPoiSearch == null) {
			callback.onPoiSearchError();
			return;
		}

		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				// A null result is an error, while a missing or empty POI list means no results.
				if (result == null) {
					LogUtil.e(TAG, "搜索失败");
					callback.onPoiSearchError();
				} else if (result.getAllPoi() != null && !result.getAllPoi().isEmpty()) {
					List<PoiInfo> pois = result.getAllPoi();
					List<PoiInfo> resultPois = new ArrayList<PoiInfo>();

					for (PoiInfo poi : pois) {
						// Bus lines, subway lines and POIs without a location are skipped; an
						// empty name or address is filled from the other.
						if (poi.type != PoiInfo.POITYPE.BUS_LINE && poi.type != PoiInfo.POITYPE.SUBWAY_LINE && poi.location != null) {
							if (!StringUtils2.isNotEmpty(poi.address) && StringUtils2.isNotEmpty(poi.name)) {
								poi.address = poi.name;
							} else if (StringUtils2.isNotEmpty(poi.address) && !StringUtils2.isNotEmpty(poi.name)) {
								poi.name = poi.address;
							}
							resultPois.add(poi);
						}
					}

					LogUtil.d(TAG, "poisearch: total:" + result.getTotalPoiNum());
					// The total comes from the server, not the filtered list. A page of 10 with 2
					// bus lines yields 8 items alongside the server total, for example 50.
					callback.onPoiResult(resultPois, result.getTotalPoiNum());
				} else {
					callback.onNoPoiResult();
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {

			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult result) {

			}
		});

		// An empty or missing city falls back to the default city before the search is sent.
		if (!StringUtils2.isNotEmpty(city)) {
			city = "北京";
		}

		LogUtil.d(TAG, "city: " + city + " | keyword: " + keyword + " | pagenum: " + pageNum);
		try {
			mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword).pageNum(pageNum).cityLimit(false));
		} catch (Exception e) {
			LogUtil.d(TAG, "", e);
		}
	}

	/**
	 * 设置中心点
	 * 
	 * @param latlng
	 */
	@Override
	public void setMapCenter(LatLng latlng) {
		try {
			if (mBaiduMap == null) {
				return;
			}
			// Jumps straight to the point; animateMapTo sends the same update with animation.
			MapStatusUpdate u = MapLogic.getInstance().buildMapStatusUpdate(latlng);
			mBaiduMap.setMapStatus(u);
		} catch (Exception e) {
			LogUtil.d(TAG, "", e);
		}
	}

	/**
	 * 动画移动中心点
	 * 
	 * @param latLng
	 */
	@Override
	public void animateMapTo(LatLng latLng) {
		try {
			if (mBaiduMap == null) {
				return;
			}
			MapStatusUpdate u = MapLogic.getInstance().buildMapStatusUpdate(latLng);
			mBaiduMap.animateMapStatus(u);
		} catch (Exception e) {
			LogUtil.d(TAG, "", e);
		}
	}

	/**
	 * 添加中心标记点
	 * 
	 * @param center
	 */
	@Override
	public void addCenterMarker(LatLng center) {
		try {
			if (mBaiduMap == null) {
				return;
			}

			// Each call adds another marker overlay at zIndex 9; earlier markers are not removed
			// here.
			BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.location_center_marker);

			OverlayOptions ooc = new MarkerOptions().position(center).icon(marker).visible(true).zIndex(9);
			mBaiduMap.addOverlay(ooc);
		} catch (Exception e) {
			LogUtil.d(TAG, "", e);
		}
	}

	/**
	 * 设置位置相关图标配置
	 */
	@Override
	public void setMyLocationConfiguration(MyLocationConfiguration config) {
		try {
			if (mBaiduMap == null) {
				return;
			}
			// Silently ignored when there is no map; other failures are logged.
			mBaiduMap.setMyLocationConfiguration(config);
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
	}
}
