/*
 * Builds one client log record as JSON for upload, or carries one record already serialized and
 * loaded from storage. The no-argument constructor copies user, version, network and device
 * details into fields. getContent then copies them into the head object through prepareContent and
 * wraps head, body and an optional trace id into one JSON string. prepare4Report caches that
 * string in content only while content is empty, and addLog clears content so the next prepare
 * rebuilds it. The storage constructors and the Parcel round-trip carry only id, identity,
 * logType, content and retryLimit, so such records are sent from their stored content string.
 */
package com.baidu.hi.entity;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.utils.IntentUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetDetector;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.DeviceInfo.Imei;
import com.baidu.hi.utils.DeviceInfo.MacAddress;

import java.util.Random;

/**
 * 本地日志类
 */
public class LocalLog implements Parcelable {
	/**
	 * Storage row id: 0 unless the five-argument constructor, the Parcel or setId supplies one.
	 */
	private int id;

	/**
	 * Key the failure ack uses to pick out this record; the no-argument constructor derives it
	 * from the clock plus a random offset.
	 */
	public final String identity;

	public int logType;

	public String content;

	/**
	 * Retry ceiling, copied through storage and Parcel unchanged; nothing in this class counts
	 * retries against it.
	 */
	public int retryLimit;

	public static final int LOG_TYPE_LOGIN = 1;

	public static final int LOG_TYPE_VOIP = 2;

	public static final int LOG_TYPE_IMAGE = 3;

	public static final int LOG_TYPE_WEBAPP = 4;

	// 登录报警日志
	public static final int LOG_TYPE_LOGIN_ALARM = 5;

	public static final int LOG_TYPE_MSG_SEND = 6;

	// 消息接口报警日志
	public static final int LOG_TYPE_MSG_SEND_ALARM = 7;

	// 通用事件
	public static final int LOG_TYPE_COMMON_EVENT = 8;

	// fs上传
	public static final int LOG_TYPE_FSHARE = 9;

	// fs上传报警
	protected static final int LOG_TYPE_FSHARE_ALARM = 10;

	// app相关报警
	protected static final int LOG_TYPE_APP_ALARM = 11;

	// 录音日志
	public static final int LOG_TYPE_AUDIO = 12;

	// 一般的业务日志
	public static final int LOG_TYPE_BUSINESS = 13;

	// 语音日志
	public static final int LOG_TYPE_VOIP_SDK = 14;

	protected static final String HEAD_KEY_USER_ID = "user_id";

	protected static final String HEAD_KEY_CLIENT_VERSION = "client_version";

	protected static final String HEAD_KEY_PLATFORM_ID = "client_platform_id";

	protected static final String HEAD_KEY_ACTION_TIME = "action_time";

	protected static final String HEAD_KEY_APN = "apn";

	protected static final String HEAD_KEY_NETWORK_TYPE = "network_type";

	protected static final String HEAD_KEY_NETWORK_NAME = "network_name";

	protected static final String HEAD_KEY_CORP_ID = "corp_id";

	protected static final String HEAD_KEY_APP_STATUS = "app_status";

	protected static final String HEAD_KEY_VISIBLE_IP = "visible_ip";

	protected static final String HEAD_KEY_DEVICES = "device";

	protected static final String HEAD_KEY_INNER = "inner";

	protected static final String HEAD_KEY_USER_NAME = "uname";

	protected static final String HEAD_KEY_DEVICE_IMEI = "device_imei";

	protected static final String HEAD_KEY_LOGIN_TYPE = "login_type";

	protected static final String HEAD_KEY_ACTION = "action";

	/** head信息 */
	protected final JSONObject headObject;

	/** body信息 */
	protected final JSONObject bodyObject;

	/** log ID **/
	protected long logId;

	protected String ver;

	protected int platform;

	protected String apn;

	protected int networkType;

	protected String networkName;

	protected long corpId;

	protected long appStatus;

	protected String device;

	private long uid;

	/**
	 * Shared by every instance and written only through setVisibleIp, so each later getContent
	 * reports the latest value.
	 */
	private static long visibleIp; // 外网IP

	/**
	 * Static, so each no-argument construction overwrites it, and all instances report the IMEI
	 * read last.
	 */
	private static String imei;

	/**
	 * Static like imei: the most recent no-argument construction decides what every instance
	 * sends.
	 */
	private static int inner; // 标明是否是内网

	public static final int NETWORK_TYPE_WIFI = 2;

	public static final int NETWORK_TYPE_3G = 4;

	private static final int NETWORK_TYPE_2G = 3;

	private static final int NETWORK_TYPE_WIRED_LAN = 1;

	private static final int NETWORK_TYPE_4G = 5;

	private static final int NETWORK_TYPE_UNKNOWN = -1;

	private static final int NETWORK_NOT_AVAILABLE = 0;

	/**
	 * Restores only the five fields that writeToParcel writes, in the same order; head and body
	 * start empty and the snapshot fields keep their defaults.
	 */
	protected LocalLog(Parcel in) {
		headObject = new JSONObject();
		bodyObject = new JSONObject();
		id = in.readInt();
		identity = in.readString();
		logType = in.readInt();
		content = in.readString();
		retryLimit = in.readInt();
	}

	/**
	 * Rebuilds records through the Parcel constructor; the helper methods only delegate.
	 */
	public static final Creator<LocalLog> CREATOR = new Creator<LocalLog>() {
		@Override
		public LocalLog createFromParcel(Parcel in) {
			return createLogFromParcel(in);
		}

		@Override
		public LocalLog[] newArray(int size) {
			return createLogArray(size);
		}

		public LocalLog createLogFromParcel(Parcel in) {
			return new LocalLog(in);
		}

		public LocalLog[] createLogArray(int size) {
			return new LocalLog[size];
		}
	};

	/**
	 * 兼容数据库操作
	 * 
	 * @param id 数据库位id
	 * @param identity 上传失败ack中用于标注确定唯一的数据
	 * @param logType 日志类型
	 * @param content 上传的日志json 序列化数据
	 * @param retryLimit 重试的上限
	 */
	public LocalLog(int id, String identity, int logType, String content,
			int retryLimit) {
		headObject = new JSONObject();
		bodyObject = new JSONObject();
		this.id = id;
		this.identity = identity;
		this.logType = logType;
		this.content = content;
		this.retryLimit = retryLimit;
	}

	/**
	 * @param identity 上传失败ack中用于标注确定唯一的数据
	 * @param logType 日志类型
	 * @param content 上传的日志json 序列化数据
	 * @param retryLimit 重试的上限
	 */
	public LocalLog(String identity, int logType, String content, int retryLimit) {
		headObject = new JSONObject();
		bodyObject = new JSONObject();
		this.identity = identity;
		this.logType = logType;
		this.content = content;
		this.retryLimit = retryLimit;
	}

	/**
	 * 采集当前用户、网络及设备信息
	 */
	public LocalLog() {
		headObject = new JSONObject();
		bodyObject = new JSONObject();
		// With no signed-in user, uid and corpId are 0.
		UserInfo2 user = AccountUtil.getInstance().getCurrentUser();
		this.uid = (null == user) ? 0 : user.imid;
		this.corpId = (null == user) ? 0 : user.getCorpId();
		this.ver = IntentUtils
				.getVersionName(HiApplication.context)
				.replace(".", ",");
		// The version name above has its dots turned into commas, so "1.2.3" is stored as "1,2,3".
		// Platform is fixed at 8 unless setPlatform changes it.
		this.platform = 8;
		this.apn = NetworkUtil.getSimOperator(HiApplication.context);
		// A missing SIM operator code is replaced by a fixed placeholder, so the apn this
		// constructor sets is never empty.
		if (TextUtils.isEmpty(apn)) {
			apn = "00000";
		}

		this.networkType = getNetworkType(NetworkUtil
				.getNetworkCategory(HiApplication.context));
		// The SSID is read only on Wi-Fi, which matches prepareContent: it emits network_name only
		// for that type.
		if (networkType == NETWORK_TYPE_WIFI) {
			networkName = NetworkUtil.getWifiSsid(HiApplication.context);
		}

		this.appStatus = getAppStatus();
		String macAddress = MacAddress
				.getMacAddress(HiApplication.context);
		// Model, OS release and MAC address joined by "|".
		this.device = Build.MODEL + "|" + Build.VERSION.RELEASE + "|"
				+ macAddress;
		// Writes the static inner field, so this also changes what every other instance sends.
		this.inner = NetDetector.getNetStatus();
		// Example: a clock of 5000 ms and a random value of 250 give identity "5250". The offset
		// (0 to 9999) makes it less likely that two records built in the same millisecond share a
		// key, but it does not rule that out.
		identity = String.valueOf(System.currentTimeMillis()
				+ new Random().nextInt(10000));
		imei = Imei.getIMEI(HiApplication.context);
	}

	/**
	 * 将网络类型的表现形式，转为log中记录的表现形式
	 * 
	 * @param type NetworkUtil.getNetworkCategory 返回的类型
	 * @return 返回log中所记录的网路类型
	 */
	public static int getNetworkType(String type) {
		// Maps NetworkUtil's category strings to log codes. An unrecognized string yields -1, and
		// a null string throws NullPointerException from the String switch.
		int logType = 0;
		switch (type) {
		case "NET":
			logType = NETWORK_TYPE_WIRED_LAN;
			break;

		case "WIFI":
			logType = NETWORK_TYPE_WIFI;
			break;

		case "2G":
			logType = NETWORK_TYPE_2G;
			break;

		case "3G":
			logType = NETWORK_TYPE_3G;
			break;

		case "4G":
			logType = NETWORK_TYPE_4G;
			break;

		case "UNAVAILABLE":
			logType = NETWORK_NOT_AVAILABLE;
			break;

		default:
			logType = NETWORK_TYPE_UNKNOWN;
			break;
		}
		return logType;
	}

	/**
	 * 获取外网IP
	 */
	public static long getVisibleIp() {
		return visibleIp;
	}

	/**
	 * 设置外网IP
	 */
	public static void setVisibleIp(long visibleIp) {
		LocalLog.visibleIp = visibleIp;
	}

	/**
	 * 获取是否是内网,标记用户是内网还是外网用户
	 */
	protected static int getInner() {
		return inner;
	}

	/**
	 * 获取IMEI
	 * 
	 * @return imei
	 */
	protected static String getImei() {
		return imei;
	}

	/**
	 * 获取App状态
	 */
	private int getAppStatus() {
		// Returns 1 while BaseActivity reports a top activity, else 0.
		if (null != BaseActivity.getTopActivity()) {
			return 1;
		} else {
			return 0;
		}
	}

	protected void addHeader(String key, Object value) {
		headObject.put(key, value);
	}

	protected void addBody(String key, Object value) {
		bodyObject.put(key, value);
	}

	private static volatile LocalLog commonLog;

	/**
	 * The shared log of common events the client notes about itself (a network check, ...).
	 */
	public static LocalLog getInstance() {
		// Double-checked locking: the volatile field lets the unsynchronized first read skip the
		// lock once the instance is set. The second check inside the lock stops two threads from
		// each building an instance.
		if (commonLog == null) {
			synchronized (LocalLog.class) {
				if (commonLog == null) {
					commonLog = new LocalLog();
					commonLog.setLogType(LOG_TYPE_COMMON_EVENT);
				}
			}
		}
		return commonLog;
	}

	/**
	 * Puts one line of text in the log body; a later line replaces an earlier one.
	 */
	public void addLog(String log) {
		// Clearing content makes prepare4Report rebuild the JSON on its next call instead of
		// reusing a string built before this line was added.
		addBody("log", log);
		content = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getContent() {
		// Refreshes the head on every call, so action_time is the moment of serialization, not of
		// construction. Example result: {"head":{...},"body":{"log":"x"},"trace":7}, with trace
		// left out while logId is 0.
		prepareContent();
		JSONObject json = new JSONObject();
		json.put("head", headObject);
		json.put("body", bodyObject);
		if (logId != 0) {
			json.put("trace", logId);
		}
		return json.toJSONString();
	}

	public String getContentFromDb() {
		return content;
	}

	public int getId() {
		return id;
	}

	public String getIdentity() {
		return identity;
	}

	public int getLogType() {
		return logType;
	}

	/**
	 * 主动上报日志类型
	 */
	public boolean isAlarmReport() {
		// The alarm types are 5, 7, 10 and 11.
		switch (logType) {
		case LOG_TYPE_APP_ALARM:
		case LOG_TYPE_LOGIN_ALARM:
		case LOG_TYPE_FSHARE_ALARM:
		case LOG_TYPE_MSG_SEND_ALARM:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 不能立即上报的日志放队列上报，必须立即上报的日志直接返回
	 * 
	 * @return true 立即上报；
	 */
	public boolean isReportImmediately() {
		// Image, file upload, message send and voice SDK logs (3, 9, 6, 14) go through the queue;
		// every other type, including unknown codes, is sent at once.
		switch (logType) {
		case LOG_TYPE_IMAGE:
		case LOG_TYPE_FSHARE:
		case LOG_TYPE_MSG_SEND:
		case LOG_TYPE_VOIP_SDK:
			return false;
		default:
			return true;
		}
	}

	/**
	 * 如果需要单独处理上报的LOG类，可以重用该方法进行对应的准备处理
	 */
	public LocalLog prepare4Report() {
		// Builds content only when it is null or empty. A record loaded from storage keeps its
		// stored JSON, and a prepared record is not rebuilt until addLog clears it.
		if (TextUtils.isEmpty(content)) {
			content = getContent();
		}
		return this;
	}

	protected void prepareContent() {
		// Overwrites these head keys on each call; body entries and any other head keys added
		// through addHeader stay as they are.
		headObject.put(HEAD_KEY_USER_ID, uid);
		headObject.put(HEAD_KEY_CLIENT_VERSION, ver);
		headObject.put(HEAD_KEY_PLATFORM_ID, platform);
		headObject.put(HEAD_KEY_ACTION_TIME, System.currentTimeMillis());
		headObject.put(HEAD_KEY_APN, apn);
		headObject.put(HEAD_KEY_NETWORK_TYPE, networkType);
		// 网络类型为wifi时，记录wifi SSID
		if (NETWORK_TYPE_WIFI == networkType) {
			headObject.put(HEAD_KEY_NETWORK_NAME, networkName);
		}
		headObject.put(HEAD_KEY_CORP_ID, corpId);
		headObject.put(HEAD_KEY_APP_STATUS, appStatus);
		headObject.put(HEAD_KEY_VISIBLE_IP, visibleIp);
		headObject.put(HEAD_KEY_DEVICES, device);
		headObject.put(HEAD_KEY_INNER, inner);
		headObject.put(HEAD_KEY_DEVICE_IMEI, imei);

	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setId(int id) {
		this.id = id;
	}

	protected void setLogType(int logType) {
		this.logType = logType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	@Override
	public String toString() {
		return "identity=" + identity + ",content=" + content + "," +
				"retryLimit=" + retryLimit;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor field for field.
		dest.writeInt(id);
		dest.writeString(identity);
		dest.writeInt(logType);
		dest.writeString(content);
		dest.writeInt(retryLimit);
	}

	/**
	 * Reads action_time back from the head, so it reflects the most recent getContent call.
	 */
	public void printLog(int action) {
		LogUtil.w("uploadReport",
				String.format("actionTime=%s,type=%s, action=%s",
						headObject.getLongValue(HEAD_KEY_ACTION_TIME),
						getLogType(), action));
	}
}
