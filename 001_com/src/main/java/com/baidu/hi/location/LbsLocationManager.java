/*
 * Wraps the location SDK's LocationClient in a process-wide singleton that turns each raw location
 * result into a success or failure broadcast to registered callbacks. requestLocationOnce drives
 * the normal path: init builds a fresh client with LocationReceiver attached, configureOptions
 * applies high-accuracy settings with a 5 s scan span, the callback joins the one-shot list, and
 * start begins scanning. LocationReceiver sorts each BDLocation by its type code, caches its
 * fields and a formatted summary through fillLocationData, then calls notifySuccess or
 * notifyFailure. One-shot callbacks are dropped after any delivery, and a failure clears both
 * lists. The client is stopped after a failure, or after a success once no callbacks remain.
 */
package com.baidu.hi.location;

import android.content.Context;

import com.baidu.hi.baiduhilocationlib.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

/**
 * 位置服务管理类
 *
 */
public class LbsLocationManager {

    private static final String TAG = LbsLocationManager.class.getSimpleName();

    /**
     * 定位结果回调接口
     */
    public interface LocationCallback {
        /**
         * Called only for the five types isSuccessType accepts, after the manager has copied the
         * result into its own fields.
         */
        void onSuccessLocation(BDLocation bdLocation);

        /**
         * errorCode is a BDLocation type code; a code at least as large as both server error
         * constants is folded into TypeServerDecryptError before delivery.
         */
        void onFailLocation(int errorCode);
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile LbsLocationManager sInstance = null;

    /**
     * Application context, used for every string lookup in fillLocationData and getLocTypeMessage
     * and for building clients in requestLocationOnce.
     */
    private Context mContext;
    /**
     * Cached from the last successful result by fillLocationData; a failure leaves these values as
     * they were.
     */
    private int mLocType;
    private double mLatitude;
    private double mLongitude;
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mAddress;
    private float mDirection;

    /**
     * 用来实现定位SDK内部定位的核心类
     */
    private LocationClient mLocationClient = null;

    /**
     * 定位结果监听
     */
    private LocationReceiver mLocationReceiver = new LocationReceiver();

    /**
     * 位置提醒监听
     */
    private NotifyReceiver mNotifyReceiver = null;

    /**
     * 定位结果信息
     */
    private String mLocationInfo = null;

    /**
     * 定位结果回调列表
     */
    private ArrayList<LocationCallback> registrants;
    /**
     * One-shot callbacks: each is notified on the next success or failure and then removed.
     * Persistent ones in registrants survive successes and are cleared only by notifyFailure.
     */
    private ArrayList<LocationCallback> mTempRegistrants;
    /**
     * Lock taken only when adding to mTempRegistrants.
     */
    private Object mObject;

    /**
     * 获取该类唯一实例
     */
    public static LbsLocationManager getInstance(Context context) {
        // The fast path skips the lock once the instance exists, so the context argument matters
        // only on the first call; later callers get the existing instance whatever context they
        // pass.
        if (sInstance == null) {
            synchronized (LbsLocationManager.class) {
                if (sInstance == null) {
                    sInstance = new LbsLocationManager(context);
                }
            }
        }
        return sInstance;
    }

    private LbsLocationManager(Context context) {
        mProvince = null;
        mCity = null;
        mDistrict = null;
        mAddress = null;
        registrants = new ArrayList<>();
        mTempRegistrants = new ArrayList<>();
        mObject = new Object();
        // Keeps the application context, so the long-lived singleton holds no reference to the
        // caller's own context.
        mContext = context.getApplicationContext();
    }

    /**
     * Attached to every client that init creates; routes each result by its type code to the
     * success path or the failure path.
     */
    private class LocationReceiver implements BDLocationListener {

        /**
         * 位置请求回调函数
         *
         * @param bdLocation 定位结果
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null result is only logged: no callback hears about it and the client keeps
            // running.
            if (bdLocation == null) {
                LogUtil.e(TAG, "LBS::onReceiveLocation location is null.");
                return;
            }
            LogUtil.d(TAG, "LBS::onReceiveLocation BDLocation = " + bdLocation.toString());
            int type = bdLocation.getLocType();
            LogUtil.d(TAG, "LBS::onReceiveLocation type: " + type);
            // GPS, network and offline results are cached and broadcast as successes.
            if (type == BDLocation.TypeGpsLocation || type == BDLocation
                    .TypeNetWorkLocation || type == BDLocation.TypeOffLineLocation) {
                fillLocationData(bdLocation);
                notifySuccess(type, bdLocation);
            } else if (type == BDLocation.TypeNetWorkException) {
                notifyFailure(BDLocation.TypeNetWorkException);
            } else if (type == BDLocation.TypeCacheLocation) {
                // A cached result goes down the same path as a live one, so callbacks cannot tell
                // it apart except by its type.
                fillLocationData(bdLocation);
                notifySuccess(type, bdLocation);
            } else if (type == BDLocation.TypeOffLineLocationFail) {
                notifyFailure(BDLocation.TypeOffLineLocationFail);
            } else if (type == BDLocation.TypeOffLineLocationNetworkFail) {
                // This type also goes to fillLocationData and notifySuccess, in line with
                // isSuccessType, which lists it.
                fillLocationData(bdLocation);
                notifySuccess(type, bdLocation);
            } else if (type == BDLocation.TypeCriteriaException) {
                notifyFailure(BDLocation.TypeCriteriaException);
            } else {
                // A remaining code at least as large as both TypeServerDecryptError and
                // TypeServerError is reported as TypeServerDecryptError, and any other code passes
                // through unchanged; every branch here ends in notifyFailure.
                if (BDLocation.TypeServerDecryptError <= type
                        && BDLocation.TypeServerError <= type) {
                    notifyFailure(BDLocation.TypeServerDecryptError);
                } else {
                    notifyFailure(type);
                }
            }
        }
    }

    /**
     * 位置提醒回调
     */
    private class NotifyReceiver extends BDNotifyListener {
        @Override
        public void onNotify(BDLocation bdLocation, float distance) {
            // Runs the base implementation and then only logs; nothing is forwarded to any
            // LocationCallback.
            super.onNotify(bdLocation, distance);
            if (bdLocation == null) {
                LogUtil.e(TAG, "LBS::onNotify location is null.");
                return;
            }
            LogUtil.d(TAG, "LBS::onNotify BDLocation = " + bdLocation.toString() + " " +
                    "distance: " + distance);

        }
    }

    /**
     * Whether a location type counts as a successful fix.
     */
    static boolean isSuccessType(int t) {
        // MapLocationHelper's listener shares this check, so both classes accept the same five
        // types. It matches the set of types that onReceiveLocation sends to notifySuccess.
        return t == BDLocation.TypeGpsLocation
                || t == BDLocation.TypeNetWorkLocation
                || t == BDLocation.TypeOffLineLocation
                || t == BDLocation.TypeOffLineLocationNetworkFail
                || t == BDLocation.TypeCacheLocation;
    }

    /**
     * 通知所有回调对象定位成功，一次性回调对象通知后移除
     *
     * @param type       定位类型
     * @param bdLocation 定位结果
     */
    private void notifySuccess(int type, BDLocation bdLocation) {
        LogUtil.d(TAG, "LBS::notifyRegistrantsSuccessed " + type + " Longitude: " + bdLocation
                .getLongitude() + " Latitude: " + bdLocation.getLatitude());
        // Types outside isSuccessType are ignored here: callbacks are not notified and the client
        // keeps running.
        if (isSuccessType(type)) {
            // Persistent callbacks are notified but stay registered.
            int idx = 0;
            for (idx = 0; idx < registrants.size(); ++idx) {
                registrants.get(idx).onSuccessLocation(bdLocation);
            }
            // Removing at idx and stepping idx back keeps the loop at position 0. With one-shot
            // callbacks A and B, A is called and removed (idx 0, then -1, then 0), then B, leaving
            // the list empty. A callback added during onSuccessLocation is appended and reached in
            // the same pass.
            for (idx = 0; idx < mTempRegistrants.size(); ++idx) {
                mTempRegistrants.get(idx).onSuccessLocation(bdLocation);
                mTempRegistrants.remove(idx--);
            }
            LogUtil.d(TAG, "LBS::notifyRegistrantsSuccessed " + registrants.size() + "|" +
                    mTempRegistrants.size());
            // With no persistent callbacks this holds after every delivery. That ends
            // requestLocationOnce after its first success instead of repeating every scan span.
            if (registrants.size() == 0 && mTempRegistrants.size() == 0) {
                // 没有回调对象时停止定位
                stop();
            }
        }
    }

    /**
     * 通知所有回调对象定位失败，并清空回调列表
     *
     * @param type 错误码
     */
    private void notifyFailure(int type) {
        LogUtil.d(TAG, "LBS::notifyRegistrantsFailed " + type);
        int idx;
        // Unlike the success path, failure notifies persistent callbacks once and then clears
        // them.
        for (idx = 0; idx < registrants.size(); ++idx) {
            registrants.get(idx).onFailLocation(type);
        }
        registrants.clear();
        // Same drain pattern as in notifySuccess: each one-shot callback is called, then removed.
        for (idx = 0; idx < mTempRegistrants.size(); ++idx) {
            mTempRegistrants.get(idx).onFailLocation(type);
            mTempRegistrants.remove(idx--);
        }
        LogUtil.d(TAG, "LBS::notifyRegistrantsFailed " + registrants.size() + "|" +
                mTempRegistrants
                        .size());
        // Stops unconditionally, so a later request must call start again, as requestLocationOnce
        // does.
        stop();
    }

    /**
     * 配置定位SDK相关参数
     */
    public void configureOptions() {
        // Builds a fresh option set on each call and applies it to the current client, so it must
        // run after init. Because init replaces the client, requestLocationOnce reapplies these
        // settings every time.
        LocationClientOption option = new LocationClientOption();

        /*
         * 设置定位模式：高精度
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        /*
         * 设置坐标类型：bd09ll（百度经纬度坐标）
         */
        option.setCoorType("bd09ll");

        /*
         * 打开GPS
         */
        option.setOpenGps(true);

        /*
         * 设置发起定位请求的间隔，单位为毫秒
         */
        option.setScanSpan(5000);

        /*
         * 不忽略缓存异常
         */
        option.SetIgnoreCacheException(false);

        /*
         * 需要返回地址信息
         */
        option.setIsNeedAddress(true);

        /*
         * 不开启定位通知
         */
        option.setLocationNotify(false);

        /*
         * 不忽略kill进程
         */
        option.setIgnoreKillProcess(false);

        /*
         * 设置定位请求超时时间，单位为毫秒
         */
        option.setTimeOut(10*1000);

        mLocationClient.setLocOption(option);

    }

    /**
     * 添加一次性定位回调对象
     *
     * @param callback 回调对象
     */
    public void addTemporaryRegistrant(LocationCallback callback) {
        LogUtil.d(TAG, "LBS::registerForLocationChangedTemporary");
        // The callback is only invoked when the client next reports a success or a failure.
        synchronized (mObject) {
            mTempRegistrants.add(callback);
        }
    }

    /**
     * 发起一次定位请求
     *
     * @param callback 回调对象
     */
    public void requestLocationOnce(LocationCallback callback) {
        // A null callback makes the request a no-op: no client is created or started.
        if (callback != null) {
            // Order matters: init creates the client that configureOptions and start use. Before
            // the first init that field is null, so calling those two first would throw
            // NullPointerException.
            init(mContext);
            configureOptions();
            addTemporaryRegistrant(callback);
            start();
        }
    }

    /**
     * 根据定位回调数据填充数据信息
     *
     * @param bdLocation 定位结果
     */
    public void fillLocationData(BDLocation bdLocation) {
        // Overwrites every cached field; this runs for each success type before the callbacks are
        // notified.
        mLocType = bdLocation.getLocType();
        mLatitude = bdLocation.getLatitude();
        mLongitude = bdLocation.getLongitude();
        mProvince = bdLocation.getProvince();
        mCity = bdLocation.getCity();
        mDistrict = bdLocation.getDistrict();
        mAddress = bdLocation.getAddrStr();
        mDirection = bdLocation.getDirection();

        // Builds a newline-separated label and value summary. Null province, city, district or
        // address values are appended as the text null by StringBuilder.
        StringBuilder sb = new StringBuilder();
        sb.append(mContext.getString(R.string.location_time));
        sb.append(bdLocation.getTime());
        sb.append("\n");
        sb.append(mContext.getString(R.string.location_type));
        sb.append(getLocTypeMessage(mLocType));
        sb.append("\n");
        sb.append(mContext.getString(R.string.latitude));
        sb.append(mLatitude);
        sb.append("\n");
        sb.append(mContext.getString(R.string.lontitude));
        sb.append(mLongitude);
        sb.append("\n");
        sb.append(mContext.getString(R.string.radius_location));
        sb.append(bdLocation.getRadius());

        // Speed and satellite count are added only for GPS results.
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
            sb.append("\n");
            sb.append(mContext.getString(R.string.speed));
            sb.append(bdLocation.getSpeed());
            sb.append("\n");
            sb.append(mContext.getString(R.string.satellite_number));
            sb.append(bdLocation.getSatelliteNumber());
        }
        sb.append("\n");
        sb.append(mContext.getString(R.string.province));
        sb.append(mProvince);
        sb.append("\n");
        sb.append(mContext.getString(R.string.city));
        sb.append(mCity);
        sb.append("\n");
        sb.append(mContext.getString(R.string.district));
        sb.append(mDistrict);
        sb.append("\n");
        sb.append(mContext.getString(R.string.address));
        sb.append(mAddress);
        sb.append("\n");
        sb.append(mContext.getString(R.string.cell_changed));
        sb.append(bdLocation.isCellChangeFlag() ? mContext.getString(R.string.yes) : mContext
                .getString(R.string.no));
        sb.append("\n");
        sb.append(mContext.getString(R.string.baidu_sdk_version));
        // Reads the client's version, which requires init to have run.
        sb.append(mLocationClient.getVersion());

        // Only the latest summary is kept; each accepted result replaces it.
        mLocationInfo = sb.toString();
        LogUtil.d(TAG, "LBS::fillLocationData = " + sb.toString());
    }

    /**
     * 获取定位类型对应的描述信息
     *
     * @param locType 定位类型
     * @return 描述信息
     */
    public String getLocTypeMessage(int locType) {
        // Maps each known type code to a localized label for the type line in fillLocationData.
        switch (locType) {
            case BDLocation.TypeServerError:
                return mContext.getString(R.string.server_error);

            case BDLocation.TypeNetWorkException:
                return mContext.getString(R.string.network_invaild);

            case BDLocation.TypeCriteriaException:
                return mContext.getString(R.string.request_data_invaild);

            case BDLocation.TypeGpsLocation:
                return mContext.getString(R.string.get_gps_location);

            case BDLocation.TypeNetWorkLocation:
                return mContext.getString(R.string.get_cell_location);

            case BDLocation.TypeOffLineLocation:
                return mContext.getString(R.string.offline_location);

            case BDLocation.TypeOffLineLocationFail:
                return mContext.getString(R.string.offline_location_fail);

            case BDLocation.TypeOffLineLocationNetworkFail:
                return mContext.getString(R.string.network_disconnected_offline_location);

            case BDLocation.TypeCacheLocation:
                return mContext.getString(R.string.cached_location);

            default:
                // An unlisted code at least as large as both server constants reads as a server
                // error; any other code reads as unknown.
                if (BDLocation.TypeServerDecryptError <= locType && BDLocation
                        .TypeServerError <= locType) {
                    return mContext.getString(R.string.server_error);
                }
                return mContext.getString(R.string.unkown_error);
        }
    }

    /**
     * 初始化定位客户端
     *
     * @param context 上下文
     */
    public void init(Context context) {
        LogUtil.d(TAG, "LBS::init");
        // Stops and detaches any earlier client before replacing it; stop() then acts only on the new one.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mLocationReceiver);
            mLocationClient.stop();
        }
        // Builds a new client on the given context and attaches the one shared LocationReceiver.
        // The previous client was detached just above, so only the newest client delivers to this
        // manager.
        mLocationClient = new LocationClient(context);
        /**
         * 注册监听函数
         */
        mLocationClient.registerLocationListener(mLocationReceiver);
    }

    /**
     * 启动定位
     */
    public void start() {
        LogUtil.d(TAG, "LBS::start");
        // Requires init first. With the 5 s scan span the client keeps producing results until
        // stop is called.
        mLocationClient.start();
    }

    /**
     * 停止客户端定位
     */
    public void stop() {
        LogUtil.d(TAG, "LBS::stop");
        // Called from both notify paths; it also requires a client to exist.
        mLocationClient.stop();
    }

}
