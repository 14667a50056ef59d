/*
 * Gathers map helpers built on the Baidu map SDK. It converts points with CoordinateConverter and
 * fills the {lat}, {lng} and {name} placeholders of URL templates through formatUrl. It finds
 * installed map apps with a geo: intent and launches navigation through each app's URI scheme. The
 * Gaode and Tencent launchers run the point through toBd09 before formatting, and the Baidu
 * launcher does not. It also builds a static map image URL, map status and location data for the
 * map view, and checks whether GPS or network location is on.
 */
package com.baidu.hi.location.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;

import com.baidu.hi.baiduhilocationlib.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class MapLogic {

	private static MapLogic instance;
	
	public static MapLogic getInstance(){
		if( instance == null )
			instance = new MapLogic();
		return instance;
	}

	 private LatLng toBd09(LatLng target){
		CoordinateConverter converter = new CoordinateConverter();
		// The source type is declared as BD09LL, and convert() returns the converted point.
		// Callers null-check that result before using it.
		converter.from(CoordinateConverter.CoordType.BD09LL);
		converter.coord(target);
		
		return converter.convert();
	}

	/**
	 * The point (latitude, longitude) in BD09LL, as toBd09 gives it.
	 */
	public LatLng convert(double latitude, double longitude) {
		return toBd09(new LatLng(latitude, longitude));
	}

	 /**
	  * 替换url
	  */
	 public String formatUrl(String baseUrl,double latitude,double longitude, String poiName){

		 // Every occurrence of each placeholder is replaced. For example, "q?a={lat}&b={lng}" with
		 // 39.9 and 116.4 gives "q?a=39.9&b=116.4". Any exception, such as the
		 // NullPointerException String.replace throws for a null baseUrl or poiName, yields "".
		 String curUrl = "";
		 try {
			 curUrl = baseUrl.replace("{lat}", String.valueOf(latitude));
			 curUrl = curUrl.replace("{lng}", String.valueOf(longitude));
			 curUrl = curUrl.replace("{name}", poiName);

		 }catch (Exception e){
			 LogUtil.e("LocationMapLogic","",e);
			 curUrl = "";
		 }
		 return curUrl;
	 }

	 /**
	  * 查询本地是否有地图App
	  */
	 public List<String> findMapApps(Context context,LatLng target){
		 List<String> mapApps =  new ArrayList<>();

		 // A geo:lat,lng view intent makes queryIntentActivities list every installed activity
		 // that can display a geographic point.
		 String url = "geo:" + target.latitude + "," + target.longitude;

		 final Intent intent = new Intent(Intent.ACTION_VIEW,
				 Uri.parse(url));

		 final List<ResolveInfo> infos = context.getPackageManager()
				 .queryIntentActivities(intent, 0);

		 if (infos != null) {
			 for (final ResolveInfo info : infos) {
				 String packageName = info.activityInfo.packageName;

				 if(!StringUtils2.isNotEmpty(packageName)){
					 continue;
				 }
				 // Baidu's label is inserted at index 0, so it comes first whatever order the
				 // activities resolve in. Gaode and Tencent are appended in resolve order. A
				 // package that matches with several activities adds its label once per activity.
				 if( packageName.equals("com.baidu.BaiduMap")){
					 mapApps.add(0,context.getString(R.string.location_app_baidu));
				 }

				 if( packageName.equals("com.autonavi.minimap")){
					 mapApps.add(context.getString(R.string.location_app_gaode));
				 }

				 if( packageName.equals("com.tencent.map")){
					 mapApps.add(mapApps.size(),context.getString(R.string.location_app_tengxun));
				 }

			 }
		 }

		 return mapApps;
	 }

	 /**
	 * 获取百度静态地图url
     */
	public String getStaticMapUrl(double latitude,double longitude){

		// The center is written longitude first. For latitude 39.9 and longitude 116.4 it becomes
		// center=116.4,39.9. The zoom is 18, the same as buildMapStatusUpdate.
		String mapUrl = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK" +
						"&amp;zoom=18&amp;scale=2&amp;width=344&amp;height=344&amp;center={lng},{lat}";

		try {
			mapUrl = mapUrl.replace("{lng}", String.valueOf(longitude));
			mapUrl = mapUrl.replace("{lat}", String.valueOf(latitude));
		} catch (Exception e) {
			LogUtil.e("LocationMapLogic","",e);
			e.printStackTrace();
			return null;
		}
		return mapUrl;
	}

	/**
	 * 打开百度地图
	 */
	public void openBaiduMap(Context context,double lat,double lon,String poiName){

		String uri = "baidumap://map/direction?src=ExampleCorp|ChatHub&destination=latlng:{lat},{lng}|name:{name}&mode=driving";

		// The coordinates go into this URI unconverted. The intent carries only data and no
		// explicit action.
		String curUrl = formatUrl(uri, lat, lon, poiName);
		LogUtil.d("LocationMapLogic", "open baidu: " + curUrl);

		Intent intent = new Intent();
		intent.setData(Uri.parse(curUrl));

		context.startActivity(intent);
	}

	/**
	 * 打开高德地图
	 */
	public void openGaodeMap(Context context, double lat, double lon, String poiName){
		String uri = "androidamap://route?sourceApplication=ChatHub&dlat={lat}&dlon={lng}&dname={name}&dev=0&t=0";

		LatLng target = new LatLng(lat,lon);

		// The converted point replaces the input only when it is non-null, so a null result leaves
		// the raw coordinates in the URL.
		LatLng tmpTarget = toBd09(target);
		if( tmpTarget != null ){
			target = tmpTarget;
		}

		String curUrl = formatUrl(uri, target.latitude, target.longitude, poiName);
		LogUtil.d("LocationMapLogic", "open gaode: " + curUrl);

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(curUrl));

		context.startActivity(intent);
	}

	/**
	 * 打开腾讯地图
	 */
	public void openTencentMap(Context context, double lat,double lon,String poiName){
		String uri = "qqmap://map/routeplan?type=drive&tocoord={lat},{lng}&to={name}&coord_type=1"
				+ "&referer=ChatHub";
		LatLng target = new LatLng(lat,lon);

		LatLng tmpTarget = toBd09(target);
		if( tmpTarget != null ){
			target = tmpTarget;
		}

		String curUrl = formatUrl(uri, target.latitude, target.longitude, poiName);
		LogUtil.d("LocationMapLogic", "open tengxun: " + curUrl);

		Intent intent = new Intent();
		intent.setData(Uri.parse(curUrl));

		context.startActivity(intent);
	}

	public MapStatusUpdate buildMapStatusUpdate(LatLng latLng){
		MapStatus.Builder builder = new MapStatus.Builder();

		// Zoom 18, centred on the given point.
		builder.zoom(18).target(latLng);

		return MapStatusUpdateFactory.newMapStatus(builder.build());
	}

	public MyLocationData buildLocationData(double latitude, double longitude, float accuracy) {
		// Direction is fixed at 100 degrees whatever the caller's position.
		return new MyLocationData.Builder().accuracy(accuracy)
				.direction(100.0f).latitude(latitude).longitude(longitude).build();
	}

	public boolean isLocationEnabled(Context mContext) {
		LocationManager locationManager
				= (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		//GPS 定位
		boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		//网络定位
		boolean isNetWorkRrovider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Returns false only when both the GPS and network providers are off; either one being on
		// is enough.
		if (!isGpsProvider && !isNetWorkRrovider) {
			return false;
		}
		return true;
	}
 }
