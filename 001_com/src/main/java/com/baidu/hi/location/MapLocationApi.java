/*
 * Declares the map and location operations a map screen uses, together with the callback
 * interfaces that carry results back asynchronously. These cover the current location, map
 * movement, keyword POI search, reverse geocoding and share links. MapLocationHelper is the
 * implementation shown; each query method takes its own callback instead of returning a value.
 */
package com.baidu.hi.location;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public interface MapLocationApi {

	public interface CurrentLocationCallback {
		/**
		 * In MapLocationHelper each started request produces exactly one of these two calls, after
		 * which the client stops.
		 */
		void onLocationFailed();

		void onLocationReceived(PoiInfo poiInfo);
	}

	public interface MapStatusCallback {
		void onMapStatusChangeStart();

		/**
		 * 
		 * @param latlng
		 *            中心点
		 */
		void onMapStatusChangeFinish(LatLng latlng);
	}

	public interface PoiSearchCallback {
		void onNoPoiResult();

		void onPoiSearchError();

		/**
		 * totalNum is the server's overall count, so it can exceed pois.size(): the implementation
		 * drops lines and POIs without a location from each page.
		 */
		void onPoiResult(List<PoiInfo> pois, int totalNum);
	}

	public interface GeoCodeCallback {
		void onNoResult();

		void onGeoCodeError();

		void onGeoCodeSuccess(List<PoiInfo> result);
	}

	public interface ShareUrlCallback {
		void onUrlReceived(String url);

		void onUrlError();
	}

	public void registerLocationListener();

	public void unregisterLocationListener();

	public void startLocating(CurrentLocationCallback callback);

	public void setMapStatusListener(MapStatusCallback callback);

	public void setLocationOption(LocationClientOption option);

	/**
	 * 
	 * @param location
	 *            中心点
	 * @param type
	 *            列表置顶方式：当前位置或中心位置
	 * @param callback
	 */
	public void reverseGeocode(LatLng location, int type, GeoCodeCallback callback);

	/**
	 * pageNum selects a result page; MapLocationHelper substitutes a default city when city is
	 * empty.
	 */
	public void searchPoi(String city, String keyword, int pageNum, PoiSearchCallback callback);

	public void setMapCenter(LatLng latlng);

	public void animateMapTo(LatLng latLng);

	public void addCenterMarker(LatLng center);

	public void setMyLocationConfiguration(MyLocationConfiguration config);

}
