/*
 * Finds installed payment apps by asking the package manager which packages answer a remote-pay
 * activity action or a pay service interface, and records each one's version, signing-certificate
 * MD5 and how it can be invoked. A JSON strategy from a remote endpoint, together with a history
 * of apps that paid successfully, is stored in one private SharedPreferences file. getBestPayApp
 * reads both back to pick the first candidate that is installed, has a matching invoke mode and
 * carries the expected signature. The class also builds explicit intents for a chosen caller
 * package and builds signed event-statistics query strings and error parameter lists. All stored
 * state goes through the single Context held by the singleton.
 */
package com.baidu.android.minipay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.baidu.android.minipay.utils.EncodeUtils;
import com.baidu.android.minipay.utils.Md5Utils;
import com.baidu.android.minipay.utils.PhoneUtils;
import com.baidu.android.minipay.utils.RestConnectManager;
import com.baidu.wallet.remotepay.IBDWalletAppPay;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledPayAppManager {


	/**
	 * Process-wide singleton; the Context passed to the first getInstance call is kept for every
	 * later call.
	 */
	private static InstalledPayAppManager instance;

	private Context context;
	/**
	 * Doubles as the SharedPreferences file name, so every saved list and strategy value shares
	 * one preferences file.
	 */
	private static final String TAG = InstalledPayAppManager.class.getSimpleName();

	private InstalledPayAppManager(Context context) {
		this.context = context;
	}


	/**
	 * Creation is guarded by the class lock, so concurrent first calls still produce one instance;
	 * later context arguments are ignored.
	 */
	public static InstalledPayAppManager getInstance(Context context) {

		synchronized (InstalledPayAppManager.class) {
			if (null == instance) {
				instance = new InstalledPayAppManager(context);
			}
			return instance;
		}

	}

	/**
	 * 获取pay_app状态
	 */
	public int checkPayAppStatus(Context context,String strCallPkg,String strinVoke) {
		// An invoke mode of -1 is kept when strinVoke is empty and falls to the default branch,
		// giving 0.
		int jodMode = -1;
		// Outcomes: 3 for a missing context or package, or when mode 1 or 2 finds no matching
		// component; 1 for a matching activity; 2 for a matching service; 0 for any other mode.
		// For example, mode "2" with no service from strCallPkg returns 3.
		int result = 3;
		ResolveInfo resolveInfo = null;
		if (context == null || TextUtils.isEmpty(strCallPkg)) {
			result = 3;
		} else {
			PackageManager pmManager = context.getPackageManager();
			if (!TextUtils.isEmpty(strinVoke)) {
				jodMode = Integer.parseInt(strinVoke);
			}
			switch (jodMode) {
			case 1:
				Intent intent = new Intent();
				intent.setAction("com.baidu.wallet.remotepay");
				List<ResolveInfo> pkgAct = pmManager.queryIntentActivities(intent, 0);
				if (pkgAct != null && pkgAct.size() > 0) {
					resolveInfo = findMatchingResolveInfo(pkgAct, strCallPkg);
					if (resolveInfo != null) {
						result = 1;
					}
				}
				break;
			case 2:
				intent = new Intent();
				intent.setAction(IBDWalletAppPay.class.getName());
				List<ResolveInfo> pkgSer = pmManager.queryIntentServices(intent, 0);
				if (pkgSer != null && pkgSer.size() > 0) {
					resolveInfo = findMatchingResolveInfo(pkgSer, strCallPkg);
					if (resolveInfo != null) {
						result = 2;
					}
				}
				break;
			default:
				result = 0;
				break;
			}

		}

		return result;

	}

	/**
	 * 从resolveInfoList中根据callpkg查询、提取出匹配的对象
	 * 
	 * @param resolveInfoList
	 * @param strCallPkg
	 * @return
	 */
	private ResolveInfo findMatchingResolveInfo(List<ResolveInfo> resolveInfoList,String strCallPkg) {
		ResolveInfo resolveInfo = null;
		if (resolveInfoList != null && resolveInfoList.size() >= 1) {
			for (ResolveInfo ri : resolveInfoList) {
				if (ri == null) {
					continue;
				}
				if (ri.activityInfo == null && ri.serviceInfo == null) {
					continue;
				}
				if (TextUtils.isEmpty(strCallPkg)) {
					continue;
				}
				if (ri.activityInfo != null) {
					if (strCallPkg.equals(ri.activityInfo.packageName)) {
						resolveInfo = ri;
						break;
					}
				}
				if (ri.serviceInfo != null
						&& strCallPkg.equals(ri.serviceInfo.packageName)) {
					resolveInfo = ri;
					break;
				}


			}
		}
		return resolveInfo;
	}

	/**
	 * Copies the given intent and pins it to the first activity from callingPkg that resolves it;
	 * returns null when callingPkg is empty or no such activity exists.
	 */
	public Intent resolveActivityIntent(Context context, Intent intent,String callingPkg) {
		Intent actIntent = null;
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
		if (resolveInfoList != null && resolveInfoList.size() >= 1) {
			ResolveInfo resolveInfo = null;
			if (!TextUtils.isEmpty(callingPkg)) {
				resolveInfo = findMatchingResolveInfo(resolveInfoList,callingPkg);
				if (resolveInfo != null) {
					ComponentName componentName = new ComponentName(
							resolveInfo.activityInfo.packageName,
							resolveInfo.activityInfo.name);
					Intent explicitIntent = new Intent(intent);
					explicitIntent.setComponent(componentName);
					actIntent = explicitIntent;
				}
			}
		}
		return actIntent;
	}

	/**
	 * 解析ServiceIntent Resolves an implicit intent to an explicit
	 * component name.
	 * 
	 * @param context
	 * @param intent
	 * @return intent (explicit component) if a matching service is found, null otherwise.
	 */
	public Intent resolveServiceIntent(Context context, Intent intent,String callingPkg) {
		Intent serIntent = null;
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm.queryIntentServices(intent, 0);
		if (resolveInfoList != null && resolveInfoList.size() >= 1) {
			ResolveInfo resolveInfo = null;
			if (!TextUtils.isEmpty(callingPkg)) {
				resolveInfo = findMatchingResolveInfo(resolveInfoList,callingPkg);
				if (resolveInfo != null) {
					ComponentName componentName = new ComponentName(
							resolveInfo.serviceInfo.packageName,
							resolveInfo.serviceInfo.name);
					Intent explicitIntent = new Intent(intent);
					explicitIntent.setComponent(componentName);
					serIntent = explicitIntent;
				}
			}
		}
		return serIntent;
	}

	/**
	 * Reads a value from an "a=b&c=d" string with a case-insensitive name match, URL-decoding the
	 * first matching pair that has a value. For "sp_no=12&order_no=A%20B", asking for "ORDER_NO"
	 * yields "A B". Only the text between the first and second '=' is returned, so "k=x=y" yields
	 * "x". A missing name, a pair with no value, or any exception yields "".
	 */
	public String getParam(String scheme, String paramName) {
		try {
			if (TextUtils.isEmpty(scheme)) {
				return "";
			}
			String[] params = scheme.split("&");
			for (String param : params) {
				String[] theparam = param.split("=");
				if (theparam != null
						&& !TextUtils.isEmpty(theparam[0])
						&& paramName.equalsIgnoreCase(theparam[0])) {
					if (theparam.length > 1) {
						return URLDecoder.decode(theparam[1]);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return "";

	}

	/**
	 * Plain lexical ordering, used by signParams to sort whole "name=value" strings.
	 */
	private static class StringComparator implements Comparator<String> {
		public int compareStrings(String str1, String str2) {
			return str1.compareTo(str2);
		}

		@Override
		public int compare(String arg0, String arg1) {
			return compareStrings(arg0, arg1);
		}
	}


	/**
	 * Turns each map into a flat JSON object of string values, keeping list order. Returns null
	 * for a null or empty list, which saveList stores as "".
	 */
	public JSONArray toJsonArray(List<Map<String, String>> adapterDataList) {
		if( null != adapterDataList && !adapterDataList.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < adapterDataList.size(); i++) {
				Map<String,String> data = adapterDataList.get(i);
				Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
				JSONObject jsonObject = new JSONObject();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					try {
						jsonObject.put(entry.getKey(), entry.getValue());
					} catch (JSONException e) {
					} 
				}
				jsonArray.put(jsonObject);
			}
			return jsonArray;
		} else {
			return null;
		}
	}
	 /**
     * 保存列表到本地
     * @param key
     * @param adapterDataList
     */
    public void saveList(String key, List<Map<String, String>> adapterDataList) {
        // A null array is saved as an empty string, which loadList later reads back as null.
        JSONArray jsonArray = toJsonArray(adapterDataList);
        SharedPreferences spf = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(key, jsonArray != null ? jsonArray.toString() : "");
        editor.commit();        
    }
    
	/**
	 * Overwrites all three strategy keys together; a field absent from the server reply is stored
	 * as "".
	 */
	public void saveStrategy(String newBaseUrl, String newBestPkg,String launchOther) {
        SharedPreferences spf = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
		editor.putString("h5_url_key", newBaseUrl);
        editor.putString("best_pkg_key", newBestPkg);
        editor.putString("launch_other_key", launchOther);
        editor.commit();
    }

	/**
	 * defaultVal is used only when the key was never written. A stored "" (for example, after a
	 * strategy with no list) beats the default and returns null. A parse error part-way through
	 * returns the maps read before it, or an empty list if the JSON could not be parsed at all.
	 */
	public List<Map<String, String>> loadList(String key, String defaultVal) {
		List<Map<String, String>> adapterDataList = null;
    	String jsonStr = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getString(key, defaultVal);
        if (!TextUtils.isEmpty(jsonStr)) {
			try {
				adapterDataList = new ArrayList<Map<String,String>>();
				JSONArray jsonArray = new JSONArray(jsonStr);
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					Map<String,String> map = new HashMap<String,String>();
					JSONArray keyArray = object.names();
					if(keyArray != null) {
						for(int j = 0; j < keyArray.length(); j ++) {
							String keyStr = keyArray.getString(j);
							String val = object.getString(keyStr);
							map.put(keyStr, val);
						}
					}
					adapterDataList.add(map);
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }		
		return adapterDataList;
	}

	/**
	 * "1" is returned until a strategy has been saved; after that, the stored value is returned
	 * even if it is "".
	 */
	public String getLaunchOther() {
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getString("launch_other_key", "1");
	}

	/**
	 * Walks the candidates in order and returns the first whose package name and expected MD5 are
	 * non-empty, which is installed with a compatible invoke mode, and whose installed signature
	 * matches. isVersionCompatible also writes the installed version into the returned map.
	 */
	public Map<String,String> getBestPayApp() {
		List<Map<String,String>> candidateApps = getCandidateApps();
		if( null != candidateApps && !candidateApps.isEmpty() ) {
			List<Map<String,String>> pkgsList = queryInstalledPayApps();
			for(Map<String,String> app : candidateApps) {
				String targetPkg = app.get("packagename");
				String targetMd5 = app.get("packagemd5");
				if (!TextUtils.isEmpty(targetPkg) && !TextUtils.isEmpty(targetMd5)
						&& isVersionCompatible(app, pkgsList)
						&& checkSignature(targetMd5,targetPkg)) {
					return app;
				}
			}
		}
		return null;
	}

    /**
     * 合并策略下发的包列表与支付成功历史记录
     */
    public List<Map<String, String>> getCandidateApps() {
		// The built-in default list applies only until a strategy has been saved under
		// best_pkg_key.
		List<Map<String,String>> appList = loadList("best_pkg_key",
				"[{ \"packagename\": \"com.baidu.wallet\", \"packagemd5\": \"DE:74:28:2B:18:C0:84:7E:64:B2:B3:F0:EB:BF:E0:A0\" }]");
		List<Map<String,String>> historyList = loadList("launch_pay_success_history", "");
		if( ( null != appList && !appList.isEmpty() )
		|| ( null != historyList && !historyList.isEmpty() )){
			if(null != historyList && !historyList.isEmpty()
					&& null != appList && !appList.isEmpty()) {
				// History is inserted after the last entry flagged force "1", or after the first
				// entry when none is flagged. With entries [A, B(force), C] and history [H], the
				// result is [A, B, H, C]. History entries that are also in the strategy list
				// appear twice.
				int index = 0;
				for (int i = 0; i < appList.size(); i++) {
					Map<String, String> map = appList.get(i);
					if (null != map && !map.isEmpty() && "1".equals(map.get("force"))) {
						index = i;
					}
				}
				appList.addAll(index + 1, historyList);
			}
			return appList;
		} else {
			return null;
		}

    }

    /**
     * Returns every installed pay app, but saves back as history only those history entries that
     * are still installed. Their paid and paytime fields are copied onto the installed-app maps,
     * which are returned too. The saved history keeps history order, capped at five entries.
     */
    public List<Map<String, String>> getPayAppsWithHistory() {
    	List<Map<String,String>> result = new ArrayList<Map<String,String>>();
    	List<Map<String, String>> pkgsList = queryInstalledPayApps();
		if( null != pkgsList && !pkgsList.isEmpty() ){			
			List<Map<String, String>> history = loadList("launch_pay_success_history", "");
			if(null != history && !history.isEmpty()) {
				for(Map<String,String> hisApp : history) {
					if(null != hisApp && !hisApp.isEmpty()) {
						for(Map<String,String> app : pkgsList) {
							if(null != app && !app.isEmpty() && app.get("packagename").equals(hisApp.get("packagename"))){
								app.put("paid", hisApp.get("paid"));
								app.put("paytime", hisApp.get("paytime"));
								result.add(app);
								break;
							}
						}
					}
				}
				saveList("launch_pay_success_history", trimHistory(result));
			}
			return pkgsList;
		} else {
			return null;
		}
	
    }

	/**
	 * Both strings are hashed again before comparison, so the result is true when the expected MD5
	 * text equals the installed signature text exactly, including case and colons. A missing
	 * package gives "", which fails to match any non-empty expectation.
	 */
	public boolean checkSignature(String targetMd5,String targetPkg) {
		boolean result = false;
		if(Md5Utils.toMD5(targetMd5).equals(Md5Utils.toMD5(getSignatureMd5(targetPkg)))){
			result = true;
		}
		return result;
	}

	/**
	 * 获取指定包签名的MD5
	 * @return
	 */
	private String getSignatureMd5(String pkgName) {
		// Yields the MD5 of the first signing certificate as uppercase, colon-separated hex:
		// sixteen bytes give 47 characters, such as "0A:1B:…". Returns "" when the package is not
		// installed.
		String SIGNATURE = "";
		try {
			PackageInfo sign = context.getPackageManager().getPackageInfo(pkgName,
					PackageManager.GET_SIGNATURES);
			Signature[] signs = sign.signatures;
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(signs[0].toByteArray());
			SIGNATURE = bytesToHex(md.digest()).toUpperCase(Locale.ENGLISH);
			return SIGNATURE;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return "";
	}


	/**
	 * Matches by package name, ignoring case, and copies the installed version into app as a side
	 * effect. The invoke modes conflict only when both are non-empty, neither is "0" and they
	 * differ: candidate "1" against installed "2" is rejected, while installed "0" accepts any
	 * candidate. An app that is not installed gives false.
	 */
	private boolean isVersionCompatible(Map<String,String> app, List<Map<String,String>> installedPkgs) {
		if( null != installedPkgs && !installedPkgs.isEmpty()
		&& null != app && !app.isEmpty()) {
			for (int i = 0; i < installedPkgs.size(); i++) {
				if(null == installedPkgs.get(i) || installedPkgs.get(i).isEmpty()) {
					continue;
				}
				if (installedPkgs.get(i).get("packagename").equalsIgnoreCase(app.get("packagename"))) {
					app.put("version", installedPkgs.get(i).get("version"));
					if (!TextUtils.isEmpty(installedPkgs.get(i).get("invoke"))
							&& !TextUtils.isEmpty(app.get("invoke"))
							&& !installedPkgs.get(i).get("invoke").equals("0")
							&& !app.get("invoke").equals("0")
							&& !installedPkgs.get(i).get("invoke").equals(app.get("invoke"))) {
						return false;
					}
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Joins the bytes with ':' between them and none at the end, so {0x0A, 0xFF} becomes "0A:FF".
	 */
	private String bytesToHex(byte[] bs) {
		StringBuffer sb = new StringBuffer();
		final int length = bs.length;
		for (int i = 0; i < length; i++) {
			appendHexByte(bs[i], sb);
			if (i < (length - 1)) {
				sb.append(":");
			}
		}
		return sb.toString();
	}

	private void appendHexByte(byte b, StringBuffer sb) {
		final char[] digits = new char[] { '0', '1', '2', '3', '4', '5', '6',
				'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		// Masking happens after the byte is widened to int, so negative bytes still index 0–15;
		// for -1, (0xFF & 0xF0) >> 4 is 15, giving 'F'.
		sb.append(digits[(b & 0xf0) >> 4]);
		sb.append(digits[b & 0x0f]);
	}

	/**
	 * Order of the result: sp_no, order_no, each extra value (with "empty" in place of an empty
	 * one), then the stack trace when ex is given. An empty sn returns an empty list.
	 */
	public ArrayList<String> buildErrorParams(String sn, Exception ex, String... values) {
		ArrayList<String> paramList = new ArrayList<String>();
		if (!TextUtils.isEmpty(sn)) {
			try {
				paramList.add(getParam(sn, "sp_no"));
				paramList.add(getParam(sn, "order_no"));
				for (int i = 0; i < values.length; i++) {
					if(!TextUtils.isEmpty(values[i])) {
						paramList.add(values[i]);
					} else {
						paramList.add("empty");
					}
				}
				if( null != ex ){
					paramList.add(stackTraceToString(ex));
				}
			} catch (Exception e) {

			}
		}
		return paramList;

	}
	
	private String stackTraceToString(Exception throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        if( null != sw ) {
            return sw.toString();
        } else {
            return "";
        }
    }
    
	/**
	 * 组装事件统计参数
	 * 
	 * @param event
	 * @param sn
	 * @param caller
	 * @param payapp
	 * @param ver
	 * @param result
	 * @return
	 */
    public String buildEventStatParams(String event, String sn,
    		                           String caller, String payapp,
    		                           String ver, String result) {
		StringBuilder builder = new StringBuilder();
		// Returns "" only when sn is empty and caller is null; otherwise fields missing from sn
		// appear with empty values.
		if (TextUtils.isEmpty(sn) && null == caller) {
			return builder.toString();
		} else {
			try {
				builder.append("event=" + event);
				String spNo = getParam(sn, "sp_no");
				builder.append("&sp_no=" + spNo);
				String orderNo = getParam(sn, "order_no");
				builder.append("&order_no=" + orderNo);
				builder.append("&pay=" + payapp);
				builder.append("&caller=" + caller);
				builder.append("&target_pkg=" + payapp);
				builder.append("&target_ver=" + ver);
				builder.append("&result=" + result);
				builder.append("&cuid_1="+ PhoneUtils.getCUID(context));
				builder.append("&time="+ System.currentTimeMillis());
				builder.append("&version=2");
				builder.append("&is_login=0");
				builder.append("&sign_method=1");
				String[] mEventParams = null;
				// The signature covers only the fields appended so far; sign and ua are added
				// after it and are not signed.
				mEventParams = builder.toString().split("&");

				List<String> signList = new ArrayList<String>();
				Collections.addAll(signList, mEventParams);

				builder.append("&sign=" + signParams(signList));
				builder.append("&ua="+ PhoneUtils.getUA(context));
			} catch (Exception e) {

			}
			return builder.toString();
		}
    }
	/**
	 * Sorts the whole "name=value" strings lexically, joins each with a trailing '&', appends
	 * "key=" and the key text, then takes the MD5. With ["b=2", "a=1"], the hashed text is
	 * "a=1&b=2&key=…". The caller's list is sorted in place.
	 */
	private static String signParams(List<String> params) {
		// sort by key
		Collections.sort(params, new StringComparator());
		StringBuffer buffer = new StringBuffer();
		for (String param : params) {
			buffer.append(param);
			buffer.append('&');
		}
		buffer.append("key=");
		buffer.append("YOUR_SIGN_KEY");
		String sign = Md5Utils.toMD5(buffer.toString());
		return sign;
	}

	public String buildStatUrl(String stats) {
		// stats is appended as is, so it must already be a query string, such as the output of
		// buildEventStatParams.
		String url = "https://pay.example/o2o/0/sdk_event_stat/0" +"?"+ stats;
		return url;
    }
    
    /**
     * Cuts the list in place from the end, down to its first five entries: seven entries lose
     * indexes 6 and 5. Returns null for a null or empty list, which saveList stores as "".
     */
    public List<Map<String, String>> trimHistory(List<Map<String, String>> mAdapterList) {
        if( null != mAdapterList && !mAdapterList.isEmpty()) {
        	for(int i = mAdapterList.size(); i > 5; i--) {
        		mAdapterList.remove(i - 1);
        	}
        	return mAdapterList;
        } else {
        	return null;
        }
    }

    /**
     * 记录支付成功的应用
     * @param map
     */
    public void recordPaySuccess(Map<String,String> map) {
		// Moves the app to the front of the history, dropping any earlier entry with the same
		// package name, then keeps the five newest.
		if(null != map && !map.isEmpty()) {
			int position = -1;
			List<Map<String, String>> mAdapterList = loadList("launch_pay_success_history", "");
			if (null != mAdapterList && !mAdapterList.isEmpty()) {
				for (int i = 0; i < mAdapterList.size(); i++) {
					Map<String, String> adapterItem = mAdapterList.get(i);
					if (null != adapterItem && adapterItem.get("packagename").equals(map.get("packagename"))) {
						position = i;
						break;
					}
				}
				if (position > -1) { // 如果在历史记录中查找到这个应用，那么将其移除
					mAdapterList.remove(position);
				}
				mAdapterList.add(0, map);
				saveList("launch_pay_success_history", trimHistory(mAdapterList));
			} else {
				mAdapterList = new ArrayList<Map<String, String>>();
				mAdapterList.add(map);
				saveList("launch_pay_success_history", trimHistory(mAdapterList));
			}
		}
    }

	/**
	 * Activity handlers are added with invoke "1". A service from a package already listed with
	 * the same signature changes that entry to "0", meaning both routes exist; any other service
	 * is added with invoke "2". Order follows the package manager: activities first, then
	 * service-only apps.
	 */
	public List<Map<String,String>> queryInstalledPayApps() {
		List<Map<String,String>> pkgList = new ArrayList<Map<String,String>>();
				Intent intentActPay = new Intent();
		        intentActPay.setAction("com.baidu.wallet.remotepay");	
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> actPkgs = pm.queryIntentActivities(intentActPay, 0);
				if(actPkgs != null){
					try {
						for(ResolveInfo info : actPkgs) {
							if (info != null && info.activityInfo != null) {
								Map<String,String> map = new HashMap<String, String>();
								map.put("packagename", info.activityInfo.packageName);
								String version = pm.getPackageInfo(info.activityInfo.packageName,
										PackageManager.GET_INSTRUMENTATION).versionName;
								map.put("version", version);
								map.put("packagemd5",getSignatureMd5(info.activityInfo.packageName));
								map.put("invoke", "1");
								pkgList.add(map);
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				Intent intentSerPay = new Intent();
				intentSerPay.setAction(IBDWalletAppPay.class.getName());
				List<ResolveInfo> serPkgs = pm.queryIntentServices(intentSerPay, 0);
				if(serPkgs != null){
					try {
						for(ResolveInfo info : serPkgs) {
							if (info != null && info.serviceInfo != null) {
								boolean actS= false;
								for (Map<String,String> item : pkgList) {
									if (null != item && !TextUtils.isEmpty(item.get("packagename")) && !TextUtils.isEmpty(item.get("packagemd5"))
											&& item.get("packagename").equals(info.serviceInfo.packageName)
											&& item.get("packagemd5").equals(getSignatureMd5(info.serviceInfo.packageName))) {
										item.put("invoke", "0");
										actS = true;
										break;
									}
								}
								if (!actS) {
									Map<String,String> map1 = new HashMap<String, String>();
									map1.put("packagename", info.serviceInfo.packageName);
									String version = pm.getPackageInfo(info.serviceInfo.packageName,
										PackageManager.GET_INSTRUMENTATION).versionName;
									map1.put("version", version);
									map1.put("packagemd5",getSignatureMd5(info.serviceInfo.packageName));
									map1.put("invoke", "2");
									pkgList.add(map1);
								}
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			
		if(pkgList != null && pkgList.size() > 0){

		}
		return pkgList;
	}



	/**
	 * Posts a form body with a single reqData field holding URL-encoded JSON (ua, encoded cuid,
	 * is_login and installedApps), then saves baseurl, launch_other and list from the reply's
	 * content object. On an I/O failure, and only when a proxy was used and the network type is
	 * not wifi, it tries again without the proxy, up to retry attempts in all.
	 */
	public void fetchStrategy(Proxy proxy, int retry) {
	  	if(retry > 0){
			DataOutputStream dataOutputStream = null;
	        try {
	            URL url = new URL("https://pay.example/odp/wireless/sdk/strategy");
	            HttpURLConnection conn;
	            if(null != proxy) {
					conn = (HttpURLConnection) url.openConnection(proxy);
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
	            JSONObject object = new JSONObject();
	            object.put("ua", PhoneUtils.getUA(context));
	            object.put("cuid_1",EncodeUtils.encodeCommParms(PhoneUtils.getCUID(context)));
				object.put("is_login", "0");
				// Building this field also rewrites the stored pay history, through
				// getPayAppsWithHistory.
				InstalledPayAppManager.getInstance(context).putInstalledApps(object);

	            StringBuilder params = new StringBuilder();
	            params.append(URLEncoder.encode("reqData", "utf-8"))
	                    .append('=').append(URLEncoder.encode(object.toString(), "utf-8"));
	            conn.setDoOutput(true);
	            conn.setDoInput(true);
				dataOutputStream = new DataOutputStream(conn.getOutputStream());
	            // Write the request.
	            dataOutputStream.writeBytes(params.toString());
	            dataOutputStream.flush();

	            // Read the response.
	            BufferedReader reader = new BufferedReader(
	                    new InputStreamReader(conn.getInputStream()));

	            StringBuilder builder = new StringBuilder();
	            for (String line = null; (line = reader.readLine()) != null;) {
	                builder.append(line).append("\n");
	            }
	            object = new JSONObject(builder.toString());
	            String baseUrl = "";
	            String bestPkg = "";
	            String launchOther = "";	            
	            if (object.has("content") 
	            	&& null != object.getJSONObject("content")) {
					JSONObject content = object.getJSONObject("content");
					if (content.has("baseurl")) {
						baseUrl = content.getString("baseurl");
					}
					if (content.has("launch_other")) {
						launchOther = content.getString("launch_other");
					}
					if (content.has("list") && !content.isNull("list")) {
						bestPkg = content.getJSONArray("list").toString();
					}									
					saveStrategy(baseUrl,bestPkg,launchOther);					
	            }
	            reader.close();
	        } catch (MalformedURLException e) {
				e.printStackTrace();
	        } catch (IOException e) {
	        	if(null != proxy && !"wifi".equalsIgnoreCase(newRestManager().mNetType)){
	        		fetchStrategy(null, retry - 1);
	        	}
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        } finally{
				if (dataOutputStream != null) {
					try {
						dataOutputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}


    }

	public RestConnectManager newRestManager() {
		return new RestConnectManager(context);
	}

	/**
	 * 如果设置了代理，那么组装代理
	 * @return
	 */
	public Proxy getProxy() {
		RestConnectManager restManager = newRestManager();
		String proxyHost = restManager.getProxy();
		String proxyPort = restManager.getProxyPort();
		if (proxyHost != null && proxyHost.length() > 0) {
			// Used when the stored proxy port is not a number.
			int port = 443;
			try {
				port = Integer.valueOf(proxyPort);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port));
		} else {
			return null;
		}
	}
	
	/**
	 * Issues a GET and reads the whole body. It uses the same proxy fallback rule as
	 * fetchStrategy.
	 */
	public void fetchUrl(Proxy proxy, int retry, String strUrl) {
        if(retry > 0 && strUrl != null){
            try {
                URL url = new URL(strUrl);
                HttpURLConnection conn;
                if(null != proxy) {
                    conn = (HttpURLConnection) url.openConnection(proxy);
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                final StringBuilder buffer = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;) {
                	buffer.append(line).append("\n");
                }
                buffer.toString();
                reader.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                if(null != proxy && !"wifi".equalsIgnoreCase(newRestManager().mNetType)){
                    fetchUrl(null, retry - 1, strUrl);
                }
            }
        }   

	}

	/**
	 * Always sets installedApps, to an empty array when no pay app is installed. The signature MD5
	 * is looked up again per package instead of being taken from the map.
	 */
	public void putInstalledApps(JSONObject object) {
		JSONArray array = new JSONArray();
		List<Map<String,String>> pkgsList = getPayAppsWithHistory();
		if( null != pkgsList && pkgsList.size() >= 1) {
			for(Map<String,String> map : pkgsList) {
				if(null != map && !map.isEmpty()) {
					JSONObject aggr = new JSONObject();
					try {
						aggr.put("packagename", map.get("packagename"));
						aggr.put("version", map.get("version"));
						aggr.put("packagemd5", getSignatureMd5(map.get("packagename")));
						aggr.put("paid", map.get("paid"));
						aggr.put("paytime", map.get("paytime"));
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					array.put(aggr);
				}
			}
		}
		try {
			object.put("installedApps", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
